/*
 * Holds one bill read from a screen: amount, type, description, source app, asset names and
 * matchers, fee, time, screenshot path and the AutoViewNode snapshots it came from.
 * Companion.fillNodes turns raw AccessibilityNodeInfo lists into those snapshots via
 * AutoViewNode.factory.createList, and getNodeInfoText and getSourceText turn stored nodes back
 * into text. Amount, fee, time string, screenshot path, nodes and both matchers can be replaced
 * through setters after construction; the other fields are fixed. The bill is written to and
 * rebuilt from a Parcel whose order, including a presence flag ahead of the node list, must stay
 * in step between writeToParcel and ParcelCreator.
 */
package com.mivelia.qianji.auto.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class BillInfo implements Parcelable {
    public static final Parcelable.Creator<BillInfo> CREATOR;

    public static final Companion factory;

    public double amount;

    /**
     * Companion.isSupportedType accepts only the values 0, 2, 3 and 5 here.
     */
    public final int type;

    public final String description;

    public String from;

    public String outAsset;

    public String inAsset;

    public String merchantName;

    public double fee;

    public final boolean autoRecorded;

    /**
     * Defaults to System.currentTimeMillis() when the masked constructor is told to fill it in.
     */
    public final long timeMillis;

    public final String sourceApp;

    public String screenshotFilePath;

    /**
     * Holds AutoViewNode elements; null and empty are distinct states that survive parceling
     * through the presence flag.
     */
    public List nodes;

    public String timeStr;

    public String outAssetMatcher;

    public String inAssetMatcher;

    static {
        factory = new Companion(null);
        CREATOR = new ParcelCreator();
    }

    /**
     * Only sourceApp is checked for null; every other reference argument may be null.
     */
    public BillInfo(double amount, int type, String description, boolean autoRecorded, long timeMs, String sourceApp, String from, String outAsset, String inAsset, String merchantName, double fee, String screenshotFilePath, List nodes, String timeStr, String outAssetMatcher, String inAssetMatcher) {
        Intrinsics.checkNotNullParameter(sourceApp, "sourceApp");
        this.amount = amount;
        this.type = type;
        this.description = description;
        this.autoRecorded = autoRecorded;
        this.timeMillis = timeMs;
        this.sourceApp = sourceApp;
        this.from = from;
        this.outAsset = outAsset;
        this.inAsset = inAsset;
        this.merchantName = merchantName;
        this.fee = fee;
        this.screenshotFilePath = screenshotFilePath;
        this.nodes = nodes;
        this.timeStr = timeStr;
        this.outAssetMatcher = outAssetMatcher;
        this.inAssetMatcher = inAssetMatcher;
    }

    // Bits of defaultMask select which trailing arguments fall back to their defaults
    public BillInfo(double amount, int type, String description, boolean autoRecorded, long timeMs, String sourceApp, String from, String outAsset, String inAsset, String merchantName, double fee, String screenshotFilePath, List nodes, String timeStr, String outAssetMatcher, String inAssetMatcher, int defaultMask, DefaultConstructorMarker marker) {
        // Only bits 8 to 32768 are consulted, so amount, type, description, sourceApp, from,
        // outAsset and inAsset are always taken from the arguments; a mask of 24 (8 | 16) gives
        // autoRecorded false and the current time, and marker is ignored.
        this(amount, type, description,
                (defaultMask & 8) != 0 ? false : autoRecorded,
                (defaultMask & 16) != 0 ? System.currentTimeMillis() : timeMs,
                sourceApp, from, outAsset, inAsset,
                (defaultMask & 512) != 0 ? null : merchantName,
                (defaultMask & 1024) != 0 ? 0.0 : fee,
                (defaultMask & 2048) != 0 ? null : screenshotFilePath,
                (defaultMask & 4096) != 0 ? null : nodes,
                (defaultMask & 8192) != 0 ? null : timeStr,
                (defaultMask & 16384) != 0 ? null : outAssetMatcher,
                (defaultMask & 32768) != 0 ? null : inAssetMatcher);
    }

    public final boolean isAutoRecorded() {
        return this.autoRecorded;
    }

    public final List getNodes() {
        return this.nodes;
    }

    public final String getScreenshotFilePath() {
        return this.screenshotFilePath;
    }

    public final String getTimeStr() {
        return this.timeStr;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BillInfo)) {
            return false;
        }
        BillInfo billInfo = (BillInfo) obj;
        // Doubles are compared with Double.compare, so NaN equals NaN while 0.0 and -0.0 differ;
        // the node lists compare element by element through AutoViewNode.equals.
        return Double.compare(this.amount, billInfo.amount) != 0 ? false : this.type != billInfo.type ? false

                : !Intrinsics.areEqual(this.description, billInfo.description) ? false : this.autoRecorded != billInfo.autoRecorded ? false : this.timeMillis != billInfo.timeMillis ? false : !Intrinsics.areEqual(this.sourceApp, billInfo.sourceApp) ? false

                : !Intrinsics.areEqual(this.from, billInfo.from) ? false

                : !Intrinsics.areEqual(this.outAsset, billInfo.outAsset) ? false : !Intrinsics.areEqual(this.inAsset, billInfo.inAsset) ? false : !Intrinsics.areEqual(this.merchantName, billInfo.merchantName) ? false

                : Double.compare(this.fee, billInfo.fee) != 0 ? false : !Intrinsics.areEqual(this.screenshotFilePath, billInfo.screenshotFilePath) ? false

                : !Intrinsics.areEqual(this.nodes, billInfo.nodes) ? false : !Intrinsics.areEqual(this.timeStr, billInfo.timeStr) ? false

                : !Intrinsics.areEqual(this.outAssetMatcher, billInfo.outAssetMatcher) ? false : !Intrinsics.areEqual(this.inAssetMatcher, billInfo.inAssetMatcher) ? false : true;
    }

    /**
     * Null and empty lists both yield the fixed placeholder; otherwise a header with the node
     * count is followed by one toIndentedLine per node, each ending in a newline, so two nodes
     * give three lines.
     */
    public final String getNodeInfoText() {
        Collection nodes = this.nodes;
        if (nodes != null && !nodes.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            List list = this.nodes;
            Intrinsics.checkNotNull(list);
            sb.append("有效节点信息 (共" + list.size() + "个):");
            Intrinsics.checkNotNullExpressionValue(sb, "append(...)");
            sb.append('\n');
            Intrinsics.checkNotNullExpressionValue(sb, "append(...)");
            List list2 = this.nodes;
            Intrinsics.checkNotNull(list2);
            Iterator it2 = list2.iterator();
            while (it2.hasNext()) {
                sb.append(((AutoViewNode) it2.next()).toIndentedLine());
                Intrinsics.checkNotNullExpressionValue(sb, "append(...)");
                sb.append('\n');
                Intrinsics.checkNotNullExpressionValue(sb, "append(...)");
            }
            String text = sb.toString();
            Intrinsics.checkNotNullExpressionValue(text, "toString(...)");
            return text;
        }
        return "无节点信息";
    }

    @Override
    public int hashCode() {

        // Covers the same sixteen fields as equals, and Double.hashCode works from the bit
        // pattern, matching the Double.compare test, so equal bills hash alike.
        int result = 31 * Double.hashCode(this.amount) + Integer.hashCode(this.type);
        result *= 31;
        result = (result + (this.description == null ? 0 : this.description.hashCode())) * 31 + Boolean.hashCode(this.autoRecorded);
        result = (result * 31 + Long.hashCode(this.timeMillis)) * 31 + this.sourceApp.hashCode();
        result *= 31;
        result = (result + (this.from == null ? 0 : this.from.hashCode())) * 31;
        result = (result + (this.outAsset == null ? 0 : this.outAsset.hashCode())) * 31;
        result = (result + (this.inAsset == null ? 0 : this.inAsset.hashCode())) * 31;
        result = (result + (this.merchantName == null ? 0 : this.merchantName.hashCode())) * 31 + Double.hashCode(this.fee);
        result *= 31;
        result = (result + (this.screenshotFilePath == null ? 0 : this.screenshotFilePath.hashCode())) * 31;
        result = (result + (this.nodes == null ? 0 : this.nodes.hashCode())) * 31;
        result = (result + (this.timeStr == null ? 0 : this.timeStr.hashCode())) * 31;
        result = (result + (this.outAssetMatcher == null ? 0 : this.outAssetMatcher.hashCode())) * 31;
        result += this.inAssetMatcher == null ? 0 : this.inAssetMatcher.hashCode();
        return result;
    }

    public final String getInAsset() {
        return this.inAsset;
    }

    public final String getSourceApp() {
        return this.sourceApp;
    }

    public final long getTimeMillis() {
        return this.timeMillis;
    }

    public final int getType() {
        return this.type;
    }

    public final void setScreenshotFilePath(String screenshotFilePath) {
        this.screenshotFilePath = screenshotFilePath;
    }

    public final void setNodes(List list) {
        this.nodes = list;
    }

    public final void setAmount(double amount) {
        this.amount = amount;
    }

    public final void setFee(double fee) {
        this.fee = fee;
    }

    public final void setTimeStr(String timeStr) {
        this.timeStr = timeStr;
    }

    public final void setInAssetMatcher(String inAssetMatcher) {
        this.inAssetMatcher = inAssetMatcher;
    }

    public final void setOutAssetMatcher(String outAssetMatcher) {
        this.outAssetMatcher = outAssetMatcher;
    }

    @Override
    public String toString() {
        String sourceApp = this.sourceApp;
        String from = this.from;
        double amount = this.amount;
        int type = this.type;
        String description = this.description;
        long timeMillis = this.timeMillis;
        String timeStr = this.timeStr;
        String outAsset = this.outAsset;
        String inAsset = this.inAsset;
        String merchantName = this.merchantName;
        double fee = this.fee;
        String screenshotFilePath = this.screenshotFilePath;
        List nodes = this.nodes;
        // Only the node count is printed, not the nodes, keeping the string short for bills with
        // many nodes.
        int size = nodes != null ? nodes.size() : 0;
        return "BillInfo(sourceApp=" + sourceApp + ", from=" + from + ", amount=" + amount + ", type=" + type + ", description=" + description + ", timeInMillSec=" + timeMillis + ", timeStr=" + timeStr + ", outAsset=" + outAsset + ", inAsset=" + inAsset + ", merchantName=" + merchantName + ", fee=" + fee + ", screenshotFilePath=" + screenshotFilePath + ", nodeCount=" + size + ", outAssetMatcher=" + this.outAssetMatcher + ", inAssetMatcher=" + this.inAssetMatcher + ")";
    }

    @Override
    public final int describeContents() {
        // 0 declares that the written data holds no file descriptors.
        return 0;
    }

    @Override
    public final void writeToParcel(Parcel dest, int parcelableFlags) {
        Intrinsics.checkNotNullParameter(dest, "dest");
        dest.writeDouble(this.amount);
        dest.writeInt(this.type);
        dest.writeString(this.description);
        // The boolean travels as an int, 1 or 0; createFromParcel treats any non-zero value as
        // true.
        dest.writeInt(this.autoRecorded ? 1 : 0);
        dest.writeLong(this.timeMillis);
        dest.writeString(this.sourceApp);
        dest.writeString(this.from);
        dest.writeString(this.outAsset);
        dest.writeString(this.inAsset);
        dest.writeString(this.merchantName);
        dest.writeDouble(this.fee);
        dest.writeString(this.screenshotFilePath);
        List nodes = this.nodes;
        // Writes 0 for a null list; otherwise 1, the size and each node inline, so two nodes give
        // 1, 2 and then both nodes' fields. Nodes carry no class name, so the reader must call
        // AutoViewNode.CREATOR directly.
        if (nodes == null) {
            dest.writeInt(0);
        } else {
            dest.writeInt(1);
            dest.writeInt(nodes.size());
            Iterator it = nodes.iterator();
            while (it.hasNext()) {
                AutoViewNode node = (AutoViewNode) it.next();
                node.writeToParcel(dest, parcelableFlags);
            }
        }
        // These three strings come after the node block, so their order depends on the node list
        // being read completely first.
        dest.writeString(this.timeStr);
        dest.writeString(this.outAssetMatcher);
        dest.writeString(this.inAssetMatcher);
    }

    public final double getAmount() {
        return this.amount;
    }

    public final String getDescription() {
        return this.description;
    }

    public final double getFee() {
        return this.fee;
    }

    public final String getOutAsset() {
        return this.outAsset;
    }

    public final String getFrom() {
        return this.from;
    }

    public final String getMerchantName() {
        return this.merchantName;
    }

    // Names the floating card and the fill modes read these values under.

    public final int getBillType() {
        return this.type;
    }

    public final double getMoney() {
        return this.amount;
    }

    public final void setMoney(double money) {
        this.amount = money;
    }

    public final String getRemark() {
        return this.description;
    }

    public final String getImagePath() {
        return this.screenshotFilePath;
    }

    public final String getNodeInfo() {
        return getNodeInfoText();
    }

    public final List<AutoViewNode> getNodeList() {
        // The cast is unchecked: the elements are not inspected until a caller reads them.
        return (List<AutoViewNode>) this.nodes;
    }

    /** The screen's texts in node order, one per line; null without nodes. */
    public final String getSourceText() {
        if (this.nodes == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (Object node : this.nodes) {
            AutoViewNode viewNode = (AutoViewNode) node;
            // Text wins over content description; a node whose text is "" but has a description
            // adds a blank line, and one with both null adds nothing. Text "A" followed by a
            // description-only node "B" gives "A\nB\n", and an empty list gives "".
            String text = viewNode.getText() != null ? viewNode.getText() : viewNode.getContentDescription();
            if (text != null) {
                sb.append(text).append('\n');
            }
        }
        return sb.toString();
    }

    /** The app the bill was read in. */
    public final String getSourceId() {
        return this.sourceApp;
    }

    /** Most characters of screen text sent to the matcher. */
    public final int getTextLimit() {
        return 2000;
    }

    /** Fewest characters kept when the text is cut at a line break. */
    public final int getTextMin() {
        return 200;
    }

    public static final class Companion {
        public Companion(DefaultConstructorMarker marker) {
            this();
        }

        public Companion() {
        }

        /**
         * Replaces any existing nodes with a fresh list in which every node has depth 0 and its
         * position in nodeInfoList as index; elements must be AccessibilityNodeInfo or
         * createList's cast throws.
         */
        public final void fillNodes(BillInfo billInfo, List nodeInfoList) {
            Intrinsics.checkNotNullParameter(billInfo, "billInfo");
            Intrinsics.checkNotNullParameter(nodeInfoList, "nodeInfoList");
            billInfo.setNodes(AutoViewNode.factory.createList(nodeInfoList));
        }

        /**
         * Returns true only for 0, 2, 3 and 5, so a type of 1 or 4 is rejected.
         */
        public final boolean isSupportedType(int type) {
            if (type != 0 && type != 5 && type != 3) {
                return type == 2;
            }
            return true;
        }
    }

    public static final class ParcelCreator implements Parcelable.Creator {
        @Override
        public final BillInfo createFromParcel(Parcel parcel) {
            ArrayList nodeList;
            Intrinsics.checkNotNullParameter(parcel, "parcel");
            double amount = parcel.readDouble();
            int type = parcel.readInt();
            String description = parcel.readString();
            boolean autoRecorded = parcel.readInt() != 0;
            long timeMillis = parcel.readLong();
            String sourceApp = parcel.readString();
            String from = parcel.readString();
            String outAsset = parcel.readString();
            String inAsset = parcel.readString();
            String merchantName = parcel.readString();
            double fee = parcel.readDouble();
            String screenshotFilePath = parcel.readString();
            // A flag of 0 restores a null list, which stays distinct from an empty one written as
            // 1 followed by size 0.
            if (parcel.readInt() == 0) {
                nodeList = null;
            } else {
                int count = parcel.readInt();
                nodeList = new ArrayList(count);
                // Nodes were written inline, so each is rebuilt in sequence by
                // AutoViewNode.CREATOR, which consumes that node's seven fields.
                for (int value = 0; value != count; ++value) {
                    nodeList.add(AutoViewNode.CREATOR.createFromParcel(parcel));
                }
            }
            String timeStr = parcel.readString();
            String outAssetMatcher = parcel.readString();
            String inAssetMatcher = parcel.readString();
            return new BillInfo(amount, type, description, autoRecorded, timeMillis, sourceApp, from, outAsset, inAsset, merchantName, fee, screenshotFilePath, (List) nodeList, timeStr, outAssetMatcher, inAssetMatcher);
        }

        @Override
        public final BillInfo[] newArray(int size) {
            return new BillInfo[size];
        }
    }
}
