/*
 * A screen with an empty layout that routes an incoming link and then closes itself. onCreate
 * passes the launching Intent to handleIntent. The link is handled only when its URI path is
 * "/entry" and its "type" query parameter is "1". In that case the activity opens WidgetSettingAct
 * with the same URI. Any other link shows a "Wrong Schema" toast. Every branch ends in finish(),
 * so this activity never stays open.
 */
package com.brarara.qianji.schema;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import app.device.vendor.ToastUtils;

import com.brarara.qianji.R;
import com.brarara.qianji.ui.base.BaseActivity2;
import com.brarara.qianji.widget.WidgetSettingAct;

import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.HashMap;

public final class AppSchemaAct extends BaseActivity2 {
    public static final String PATH_PUBLIC_ENTRY = "/entry";
    public static final String ROUTE_WIDGET_SETTING = "1";
    public static final Companion Companion = new Companion(null);
    private HashMap _$_findViewCache;

    /**
     * An absent Intent or an Intent with no URI finishes at once and shows no toast; the toast is
     * reserved for links that exist but do not match a route.
     */
    private final void handleIntent(Intent intent) {
        if (intent == null || intent.getData() == null) {
            finish();
            return;
        }

        // Stays false both when the path differs and when the path matches but the type does not,
        // so both cases reach showWrongSchema.
        boolean handled = false;

        Uri data = intent.getData();
        String path = data.getPath();

        // TextUtils.equals accepts null, so a URI whose getPath() is null simply fails this match
        // instead of throwing.
        if (TextUtils.equals(PATH_PUBLIC_ENTRY, path)) {
            String queryParameter = data.getQueryParameter("type");
            if (TextUtils.equals(ROUTE_WIDGET_SETTING, queryParameter)) {
                handled = true;
                Intent settingIntent = new Intent(thisActivity(), WidgetSettingAct.class);
                // The whole incoming URI is forwarded, so the settings screen receives the same
                // query parameters.
                settingIntent.setData(data);
                startActivity(settingIntent);
                // Finishing right after starting the next screen keeps this routing screen out of
                // the back stack.
                finish();
            }

        }
        if (!handled) {
            showWrongSchema();
        }
    }

    private final void showWrongSchema() {
        ToastUtils.getInstance().show("Wrong Schema");
        finish();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap map = this._$_findViewCache;
        if (map != null) {
            map.clear();
        }
    }

    /**
     * The first lookup for an id calls findViewById and stores the result. A null result is stored
     * too, but get() then returns null again, so that id is looked up anew on the next call.
     */
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        View view = (View) this._$_findViewCache.get(i);
        if (view == null) {
            view = findViewById(i);
            this._$_findViewCache.put(i, view);
        }
        return view;
    }

    @Override
    public int getLayout() {
        return R.layout.empty_view;
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Routing happens here, once per creation, using the Intent returned by getIntent().
        handleIntent(getIntent());
    }

    public static final class Companion {
        private Companion() {
        }

        public Companion(DefaultConstructorMarker defaultConstructorMarker) {
            this();
        }
    }
}
