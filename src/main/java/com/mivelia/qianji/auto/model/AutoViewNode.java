/*
 * Snapshots the visible text of one accessibility node into an immutable, parcelable value. The
 * Companion's createList walks a list of AccessibilityNodeInfo, passes each to create with depth 0
 * and its list position as index, and keeps only nodes that carry text or a content description. A
 * snapshot can be rendered as one indented line through toIndentedLine, compared and hashed over
 * all seven fields, and written to and rebuilt from a Parcel. writeToParcel and ParcelCreator must
 * use the same field order.
 */
package com.mivelia.qianji.auto.model;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.text.StringsKt;

import kotlin.collections.CollectionsKt;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class AutoViewNode implements Parcelable {
    /**
     * Android's Parcelable machinery looks this public static field up by name to rebuild
     * instances from a Parcel.
     */
    public static final Parcelable.Creator<AutoViewNode> CREATOR;
    public static final Companion factory;
    public final String className;
    public final String viewId;
    public final String text;
    public final String contentDescription;
    /**
     * Sets how many two-space indents toIndentedLine puts before the line; nodes built through
     * createList always get 0.
     */
    public final int depth;
    /**
     * Position in the input list, counted before filtering, so kept nodes can skip numbers: if the
     * middle one of three nodes has no text, the result holds indices 0 and 2.
     */
    public final int index;
    public final String packageName;

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        public final AutoViewNode create(AccessibilityNodeInfo node, int depth, int index) {/*根据传入的AccessibilityNodeInfo解码AutoViewNode对象，如果传入的NodeInfo不包含text或者contentDesc等文本信息的话，不解析，返回null*/
            Intrinsics.checkNotNullParameter(node, "node");
            String none = null;
            CharSequence nodeText = node.getText();
            String textValue = nodeText == null ? none : nodeText.toString();
            CharSequence contentDescription = node.getContentDescription();

            String contentDescValue = contentDescription == null ? none : contentDescription.toString();
            // TextUtils.isEmpty treats null and "" alike, so a node whose text is "" and whose
            // description is null is dropped here.
            if (TextUtils.isEmpty(textValue) && TextUtils.isEmpty(contentDescValue)) {
                return null;
            }
            CharSequence className = node.getClassName();
            String classNameValue;
            // An absent class name becomes "" because the constructor rejects a null className;
            // the view id gets the same treatment below for the same reason.
            if (className == null || (classNameValue = className.toString()) == null) {
                classNameValue = "";
            }
            String viewIdResourceName = node.getViewIdResourceName();
            if (viewIdResourceName == null) {
                viewIdResourceName = "";
            }
            CharSequence text3 = node.getText();
            String textCopy = text3 == null ? none : text3.toString();
            CharSequence contentDescription2 = node.getContentDescription();
            String contentDescCopy = contentDescription2 == null ? none : contentDescription2.toString();
            CharSequence packageName = node.getPackageName();
            // Text, content description and package name may stay null, since the constructor
            // checks only className and viewId.
            return new AutoViewNode(classNameValue, viewIdResourceName, textCopy, contentDescCopy, depth, index,
                    packageName == null ? none : packageName.toString());
        }

        public final List createList(List nodeList) {/*根据传入的AccessibilityNodeInfo列表，解析非空Node为AutoViewNode对象*/
            Intrinsics.checkNotNullParameter(nodeList, "nodeList");
            List arrayList = new ArrayList();
            Iterator it = nodeList.iterator();
            // index advances for every element, including those create turns into null, so each
            // kept node records its original list position.
            int index = 0;
            while (it.hasNext()) {
                Object next = it.next();
                int nextIndex = index + 1;
                // index only turns negative after wrapping past Integer.MAX_VALUE elements. In that
                // case the loop throws instead of handing out negative indices.
                if (index < 0) {
                    CollectionsKt.throwIndexOverflow();
                }
                AccessibilityNodeInfo accessibilityNodeInfo = (AccessibilityNodeInfo) next;
                // create returns null for text-less nodes, which is why the result can be shorter
                // than nodeList.
                AutoViewNode create = AutoViewNode.factory.create(accessibilityNodeInfo, 0, index);
                if (create != null) {
                    arrayList.add(create);
                }
                index = nextIndex;
            }
            return arrayList;
        }
    }

    static {
        factory = new Companion(null);
        CREATOR = new ParcelCreator();
    }

    /**
     * className and viewId must be non-null or the parameter checks throw; the other three strings
     * may be null.
     */
    public AutoViewNode(String className, String viewId, String text, String contentDescription, int depth, int index, String packageName) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(viewId, "viewId");
        this.className = className;
        this.viewId = viewId;
        this.text = text;
        this.contentDescription = contentDescription;
        this.depth = depth;
        this.index = index;
        this.packageName = packageName;
    }

    public final String getClassName() {
        return this.className;
    }

    public final String getContentDescription() {
        return this.contentDescription;
    }

    /**
     * Each part is joined with single spaces even when empty, so depth 2, index 3, class
     * "android.widget.TextView" and text "12.50" with no description or view id give four spaces,
     * then [3] android.widget.TextView Text="12.50", then two trailing spaces.
     */
    public final String toIndentedLine() {
        String indent = StringsKt.repeat("  ", this.depth);

        String textPart = this.text != null && this.text.length() != 0 ? "Text=\"" + this.text + "\"" : "";
        String descPart = this.contentDescription != null && this.contentDescription.length() != 0 ? "ContentDesc=\"" + this.contentDescription + "\"" : "";
        // viewId is never null, so only its length decides whether the part appears.
        String viewIdPart = this.viewId.length() > 0 ? "ViewId=" + this.viewId : "";
        return indent + "[" + this.index + "] " + this.className + " " + textPart + " " + descPart + " " + viewIdPart;
    }

    @Override
    public final int describeContents() {
        // 0 declares that the written data holds no file descriptors.
        return 0;
    }

    public final String getText() {
        return this.text;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof AutoViewNode)) {
            return false;
        }
        AutoViewNode autoViewNode = (AutoViewNode) obj;
        // Nullable fields go through Intrinsics.areEqual, so two nulls count as equal; every one
        // of the seven fields must match.
        return !Intrinsics.areEqual(this.className, autoViewNode.className) ? false : !Intrinsics.areEqual(this.viewId, autoViewNode.viewId) ? false

                : !Intrinsics.areEqual(this.text, autoViewNode.text) ? false

                : !Intrinsics.areEqual(this.contentDescription, autoViewNode.contentDescription) ? false

                : this.depth != autoViewNode.depth ? false

                : this.index != autoViewNode.index ? false

                : !Intrinsics.areEqual(this.packageName, autoViewNode.packageName) ? false : true;
    }

    @Override
    public int hashCode() {
        // Mixes the same seven fields as equals with factor 31, null strings adding 0, so equal
        // nodes always hash alike.
        int result = this.className.hashCode();
        result = (((((((((((result *= 31) + this.viewId.hashCode()) * 31) + (this.text == null ? 0 : this.text.hashCode())) * 31) + (this.contentDescription != null ? this.contentDescription.hashCode() : 0)) * 31) + Integer.hashCode(this.depth)) * 31) + Integer.hashCode(this.index)) * 31) + (this.packageName != null ? this.packageName.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "AutoViewNode(className=" + this.className + ", viewId=" + this.viewId + ", text=" + this.text + ", contentDescription=" + this.contentDescription + ", depth=" + this.depth + ", index=" + this.index + ", packageName=" + this.packageName + ")";
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeString(this.className);
        dest.writeString(this.viewId);
        dest.writeString(this.text);
        dest.writeString(this.contentDescription);
        dest.writeInt(this.depth);
        dest.writeInt(this.index);
        dest.writeString(this.packageName);
    }

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override    // android.os.Parcelable$Creator
        public final AutoViewNode createFromParcel(Parcel parcel) {
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            // Java evaluates arguments left to right, so the reads follow the write order: four
            // strings, two ints, then the package name.
            return new AutoViewNode(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readString(), parcel.readInt(), parcel.readInt(), parcel.readString());
        }

        @Override    // android.os.Parcelable$Creator
        public final AutoViewNode[] newArray(int size) {
            return new AutoViewNode[size];
        }
    }
}
