/*
 * Keeps the list of feedback attachments and shows each one as a tile. Local entries become Remote
 * in place once their upload succeeds and are dropped if it fails. The add tile is never stored in
 * the list; it is only an extra position after the last entry. Thumbnails are loaded with Glide
 * for images, and other files get a fixed file icon. Callers read the results back through
 * getAttachments, hasUploadingItems and getAllAttachments, whose positions line up with
 * onItemClick.
 */
package com.brarara.qianji.ui.feedback.submit;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.brarara.qianji.R;
import com.peldelix.sdk.model.Attachment;
import com.peldelix.sdk.model.FileType;

import app.ui.dialog.ViewAnimUtils;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;

/**
 * Attachment tiles of a feedback or comment: files still uploading (Local), uploaded ones (Remote),
 * then an add tile while fewer than maxAttachments are attached. compact hides the file names.
 */
public class AttachmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The private constructor means only the nested Local, Remote and Add types can extend Item.
     */
    public abstract static class Item {
        private Item() {
        }

        /**
         * A picked file that is being uploaded.
         */
        public static final class Local extends Item {
            public final String localFilePath;

            public Local(String localFilePath) {
                this.localFilePath = localFilePath;
            }
        }

        /**
         * An uploaded file; localFilePath is its local copy, if it came from this device.
         */
        public static final class Remote extends Item {
            public final Attachment attachment;
            public final String localFilePath;

            public Remote(Attachment attachment, String localFilePath) {
                this.attachment = attachment;
                this.localFilePath = localFilePath;
            }
        }

        /**
         * Add carries no data and is built only by getAllAttachments; binding finds the add tile
         * by its position instead.
         */
        public static final class Add extends Item {
        }
    }

    private final int maxAttachments;
    private final Function0<Unit> onAdd;
    private final Function1<Integer, Unit> onItemClick;
    private final boolean compact;
    /**
     * Holds only Local and Remote entries and never Add, so items.size() is where the add tile's
     * position begins.
     */
    private final List<Item> items = new ArrayList<>();

    public AttachmentAdapter(int maxAttachments, Function0<Unit> onAdd, Function1<Integer, Unit> onItemClick, boolean compact) {
        this.maxAttachments = maxAttachments;
        this.onAdd = onAdd;
        this.onItemClick = onItemClick;
        this.compact = compact;
    }

    /**
     * Counts uploading and uploaded files together and leaves out the add tile.
     */
    public int getAttachmentCount() {
        return items.size();
    }

    /**
     * Returns true while any upload has not yet been turned into Remote or removed.
     */
    public boolean hasUploadingItems() {
        for (Item item : items) {
            if (item instanceof Item.Local) {
                return true;
            }
        }
        return false;
    }

    /**
     * The uploaded attachments, in the order they were added.
     */
    public List<Attachment> getAttachments() {
        List<Attachment> attachments = new ArrayList<>();
        for (Item item : items) {
            if (item instanceof Item.Remote) {
                attachments.add(((Item.Remote) item).attachment);
            }
        }
        return attachments;
    }

    /**
     * Every tile in adapter order, the add tile last when shown; positions of item clicks index
     * this list.
     */
    public List<Item> getAllAttachments() {
        // Returns a copy, so changing the returned list does not change the adapter.
        List<Item> all = new ArrayList<>(items);
        if (showsAddTile()) {
            all.add(new Item.Add());
        }
        return all;
    }

    /**
     * Replaces everything, uploads still in progress included, with Remote entries that have no
     * local copy, so their tiles load from the file URL.
     */
    public void setData(List<Attachment> attachments) {
        items.clear();
        for (Attachment attachment : attachments) {
            items.add(new Item.Remote(attachment, null));
        }
        notifyDataSetChanged();
    }

    public void addUploading(String localFilePath) {
        items.add(new Item.Local(localFilePath));
        notifyDataSetChanged();
    }

    /**
     * Finds the first Local entry with this path; if that tile has already been removed, the call
     * does nothing.
     */
    public void updateToUploaded(String localFilePath, Attachment attachment) {
        int index = indexOfLocal(localFilePath);
        if (index >= 0) {
            items.set(index, new Item.Remote(attachment, localFilePath));
            // The count does not change here, so refreshing this one position is enough.
            notifyItemChanged(index);
        }
    }

    public void removeUploading(String localFilePath) {
        int index = indexOfLocal(localFilePath);
        if (index >= 0) {
            items.remove(index);
            // A full refresh is needed because every later position shifts and the add tile may
            // come back.
            notifyDataSetChanged();
        }
    }

    private int indexOfLocal(String localFilePath) {
        for (int i = 0; i < items.size(); i++) {
            Item item = items.get(i);
            if (item instanceof Item.Local && TextUtils.equals(((Item.Local) item).localFilePath, localFilePath)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * With maxAttachments 3, two entries give 3 positions with the add tile at position 2, while
     * three entries give 3 positions and no add tile.
     */
    private boolean showsAddTile() {
        return items.size() < maxAttachments;
    }

    @Override
    public int getItemCount() {
        return showsAddTile() ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The layout id doubles as the view type, so onCreateViewHolder can inflate viewType
        // directly.
        return position < items.size() ? R.layout.listitem_feedback_attachment : R.layout.listitem_feedback_attachment_add;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecyclerView.ViewHolder(ViewAnimUtils.inflateForHolder(parent, viewType)) {
        };
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        View itemView = holder.itemView;
        // Positions at or past the last entry can only be the add tile, which needs only its click
        // listener.
        if (position >= items.size()) {
            itemView.setOnClickListener(v -> onAdd.invoke());
            return;
        }
        Item item = items.get(position);
        ImageView imageView = itemView.findViewById(R.id.attachment_image);
        TextView nameView = itemView.findViewById(R.id.attachment_name);
        View progressView = itemView.findViewById(R.id.attachment_progress);
        String path;
        String name;
        boolean image;
        if (item instanceof Item.Local) {
            path = ((Item.Local) item).localFilePath;
            // For "/a/b/c.jpg" lastIndexOf gives 4, so the name is "c.jpg"; a path with no slash
            // gives -1 + 1 = 0 and the whole path is kept.
            name = path.substring(path.lastIndexOf('/') + 1);
            image = filetype.FileTypeDetector.detect(path) == FileType.IMG;
            progressView.setVisibility(View.VISIBLE);
        } else {
            Item.Remote remote = (Item.Remote) item;
            // The local copy is used first, so a file that was just uploaded shows without being
            // downloaded again.
            path = remote.localFilePath != null ? remote.localFilePath : remote.attachment.getFileUrl();
            name = remote.attachment.getFileName();
            image = remote.attachment.getFileType() == FileType.IMG;
            progressView.setVisibility(View.GONE);
        }
        if (image) {
            Glide.with(imageView).load(path).centerCrop().into(imageView);
        } else {
            imageView.setImageResource(R.drawable.ic_feedback_attachment_file);
        }
        nameView.setVisibility(compact ? View.GONE : View.VISIBLE);
        nameView.setText(name);
        // The position is read when the tile is clicked rather than when it is bound, so it stays
        // correct after removals shift the tiles.
        itemView.setOnClickListener(v -> onItemClick.invoke(holder.getAdapterPosition()));
    }
}
