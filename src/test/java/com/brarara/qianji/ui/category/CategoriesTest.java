/*
 * Exercises category management through the real screens. The manage list is reached from the book
 * list's options or from the add screen's grid, and the editor SubmitCateAct saves through its
 * toolbar menu. Results are checked by whether a RecyclerView shows a name. A parent row expands
 * into a nested sub grid, found by subGrid, whose last item is the add button. Options on a
 * category come from an AlertDialog list clicked by position, and a move picks the new parent from
 * the sheet tagged choose_cate_sheet. The third test checks that a name typed into the editor
 * survives the activity being recreated.
 */
package com.brarara.qianji.ui.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.brarara.qianji.AppTest;
import com.brarara.qianji.R;
import com.brarara.qianji.bill.add.AddBillActivity;
import com.brarara.qianji.book.BooksTest;
import com.brarara.qianji.book.manager.BookManager;
import com.brarara.qianji.ui.category.submit.SubmitCateAct;
import com.brarara.qianji.ui.main.MainActivity;
import com.brarara.qianji.ui.settings.CommonFragActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Job 11: categories, from the book list's options and the add screen's manage entry: a category
 * added with an icon shows on the add screen; deleting one that has bills asks where its bills go;
 * a sub-category is added, moved to another parent and made a parent itself.
 */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends AppTest {

    @Test
    public void addedCategoryShowsOnAddScreenAndDeletingOneWithBillsAsksWhereTheyGo() {
        logInNewUser(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle(() -> false, 10);
        // Opens the category manage screen through the options of a book in the book list.
        BooksTest.option(BooksTest.bookList(1), 0, 2);
        CategoryManageActivity categories = startNext(CategoryManageActivity.class);
        RecyclerView list = view(categories, R.id.category_recyclerview);
        settle(() -> shows(list, "餐饮"), 50);

        categories.findViewById(R.id.fab).performClick();
        SubmitCateAct submit = startNext(SubmitCateAct.class);
        RecyclerView icons = view(submit, R.id.recyclerview);
        // The icons are filled in after the editor opens. Picking item 1 fills the name field with
        // that icon's own name, 早餐, which the test then replaces.
        settle(() -> icons.getAdapter().getItemCount() > 1, 50);
        clickItem(icons, 1, false);
        EditText name = view(submit, R.id.name_et);
        assertEquals("早餐", name.getText().toString());
        name.setText("咖啡");
        // Saves through the toolbar menu item, the same path a tap on save takes.
        AppTest.<Toolbar>view(submit, R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        settle(submit::isFinishing, 50);
        settle(() -> shows(list, "咖啡"), 20);
        assertTrue(shows(list, "咖啡"));

        // The add screen's spending page has it; a bill goes into it.
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class).setup().get();
        RecyclerView grid = view(add, R.id.bill_add_recyclerview);
        settle(() -> shows(grid, "咖啡"), 50);
        // Positions shift as categories are added, so the row is found by its text rather than by
        // a fixed index.
        clickItem(grid, positionShowing(grid, "咖啡"), false);
        AppTest.<EditText>view(add, R.id.add_remark).setText("拿铁");
        add.findViewById(R.id.twoView).performClick();
        add.findViewById(R.id.saveView).performClick();
        settle(add::isFinishing, 20);
        // The remark 拿铁 is what the main list is searched for, to confirm the bill was saved into
        // the new category.
        settle(() -> shows(main.findViewById(R.id.main_recyclerview), "拿铁"), 30);

        // Deleting it asks where its bill goes.
        list.findViewHolderForAdapterPosition(positionShowing(list, "咖啡")).itemView.findViewById(R.id.category_item_options).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        // Option 1 of the category's dialog opens the delete page. The page reports the one bill
        // in the category and asks which category should take it.
        CommonFragActivity delete = startNext(CommonFragActivity.class);
        assertEquals("该分类下有 1 条账单，请选择要转入的分类", AppTest.<TextView>view(delete, R.id.category_delete_tips).getText().toString());
        RecyclerView targets = view(delete, R.id.recyclerview);
        settle(() -> targets.getAdapter().getItemCount() > 0, 50);
        // Any target will do, so the first one takes the bill.
        clickItem(targets, 0, false);
        delete.findViewById(R.id.delete_category_btn).performClick();
        settle(delete::isFinishing, 50);
        settle(() -> !shows(list, "咖啡"), 20);
        assertFalse(shows(list, "咖啡"));
    }

    @Test
    public void subCategoryIsAddedMovedAndMadeAParent() {
        logInNewUser(false);
        AddBillActivity add = Robolectric.buildActivity(AddBillActivity.class).setup().get();
        RecyclerView grid = view(add, R.id.bill_add_recyclerview);
        settle(() -> shows(grid, "餐饮"), 50);
        // The entry second from the end of the add grid opens category management.
        clickItem(grid, grid.getAdapter().getItemCount() - 2, false);
        CategoryManageActivity categories = startNext(CategoryManageActivity.class);
        RecyclerView list = view(categories, R.id.category_recyclerview);
        settle(() -> shows(list, "餐饮"), 50);

        // The expanded parent's sub grid ends with the add button.
        clickItem(list, positionShowing(list, "餐饮"), false);
        // Clicking the parent row expands it, so its sub grid is laid out and can be reached.
        RecyclerView subs = subGrid(list, "餐饮");
        // The last sub grid item is the add button, which opens the editor for a sub-category of
        // this parent.
        clickItem(subs, subs.getAdapter().getItemCount() - 1, false);
        SubmitCateAct submit = startNext(SubmitCateAct.class);
        AppTest.<EditText>view(submit, R.id.name_et).setText("夜宵");
        AppTest.<Toolbar>view(submit, R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        settle(submit::isFinishing, 50);
        // The new sub-category appears in the parent's grid once the editor has finished.
        settle(() -> shows(subGrid(list, "餐饮"), "夜宵"), 20);

        // Moved under another parent.
        RecyclerView meal = subGrid(list, "餐饮");
        clickItem(meal, positionShowing(meal, "夜宵"), false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 3, 3);
        // Option 3 of the sub-category's dialog opens the parent chooser as a sheet tagged
        // choose_cate_sheet, whose list holds the parents.
        RecyclerView parents = inSheet(categories, "choose_cate_sheet", R.id.fragment_list);
        settle(() -> shows(parents, "交通"), 50);
        clickItem(parents, positionShowing(parents, "交通"), false);
        // Moving removes the sub-category from the old parent's grid. The new parent is then
        // expanded to check that it arrived.
        settle(() -> !shows(subGrid(list, "餐饮"), "夜宵"), 20);
        clickItem(list, positionShowing(list, "交通"), false);
        assertTrue(shows(subGrid(list, "交通"), "夜宵"));

        // Made a parent category: a row of the list of its own.
        RecyclerView traffic = subGrid(list, "交通");
        // Option 2 asks for confirmation, and the dialog's positive button makes the sub-category
        // a parent.
        clickItem(traffic, positionShowing(traffic, "夜宵"), false);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle(() -> !shows(subGrid(list, "交通"), "夜宵"), 20);
        assertFalse(shows(subGrid(list, "交通"), "夜宵"));
        // As a parent, it now has a row of its own in the top list.
        assertTrue(shows(list, "夜宵"));
    }

    @Test
    public void nameTypedBeforeTheEditorIsRecreatedIsSaved() {
        logInNewUser(false);
        // Starts the editor directly, with a type and the current book's id as its extras.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubmitCateAct.class)
                .putExtra("extra_type", 0).putExtra("extra_bookid", BookManager.getInstance().getCurrentBookId());
        ActivityController<SubmitCateAct> editor = Robolectric.buildActivity(SubmitCateAct.class, intent).setup();
        AppTest.<EditText>view(editor.get(), R.id.name_et).setText("咖啡");
        // recreate rebuilds the activity, so the typed name must come back from saved state for
        // the save to store it.
        SubmitCateAct submit = editor.recreate().get();
        AppTest.<Toolbar>view(submit, R.id.activity_toolbar_id).getMenu().performIdentifierAction(R.id.menu_item_save, 0);
        settle(submit::isFinishing, 50);
        assertTrue(submit.isFinishing());
        // The stored category carries the name typed before the recreate.
        assertEquals("咖啡", category(0, "咖啡").getName());
    }

    /** The sub-category grid of the list's row of this parent. */
    private static RecyclerView subGrid(RecyclerView list, String parent) {
        // Works only for a row that is laid out. findViewHolderForAdapterPosition returns null for
        // any other row, and the findViewById call then throws.
        return list.findViewHolderForAdapterPosition(positionShowing(list, parent)).itemView.findViewById(R.id.category_item_sub_rv);
    }
}
