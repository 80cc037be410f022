package com.cydetec.sdk.analytics.internal.tag;

import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.cydetec.sdk.analytics.utils.AnalyticsUtils;

/**
 * Works out how a view is identified in analytics events: its item id, its xpath in the view
 * tree, its associated element id and its position inside a list.
 */
public final class ViewIdExtractor {

    /**
     * Whether androidx RecyclerView is on the class path.
     */
    public static final boolean RECYCLER_VIEW_AVAILABLE = isClassAvailable("androidx.recyclerview.widget.RecyclerView");

    private ViewIdExtractor() {
    }

    private static boolean isClassAvailable(String className) {
        try {
            Class.forName(className);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    @NonNull
    public static ViewIdInfo getViewIdInfo(@NonNull View view) {
        CharSequence itemId = AnalyticsUtils.getViewId(view);
        return new ViewIdInfo(view,
                itemId == null ? null : itemId.toString(),
                getXPath(view),
                AnalyticsUtils.getViewAssociatedId(view),
                getIndexInList(view));
    }

    /**
     * Path from the root of the view tree, e.g. "/DecorView[0]/LinearLayout[0]/Button[2]#submit":
     * each step is the simple class name and the index among its siblings, the last one carries
     * the resource entry name when the view has an id.
     */
    @NonNull
    private static String getXPath(@NonNull View view) {
        StringBuilder path = new StringBuilder();
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            int index = parent instanceof ViewGroup ? ((ViewGroup) parent).indexOfChild(current) : 0;
            path.insert(0, "/" + current.getClass().getSimpleName() + "[" + index + "]");
            current = parent instanceof View ? (View) parent : null;
        }
        String idName = getIdName(view);
        if (idName != null) {
            path.append('#').append(idName);
        }
        return path.toString();
    }

    @Nullable
    private static String getIdName(@NonNull View view) {
        int id = view.getId();
        if (id == View.NO_ID) {
            return null;
        }
        try {
            return view.getResources().getResourceEntryName(id);
        } catch (Resources.NotFoundException e) {
            return null;
        }
    }

    /**
     * Position of the list item that holds the view, -1 when the view is not inside a list.
     */
    private static int getIndexInList(@NonNull View view) {
        View child = view;
        ViewParent parent = view.getParent();
        while (parent instanceof View) {
            if (parent instanceof AdapterView) {
                return ((AdapterView<?>) parent).getPositionForView(child);
            }
            if (RECYCLER_VIEW_AVAILABLE && parent instanceof RecyclerView) {
                return ((RecyclerView) parent).getChildAdapterPosition(child);
            }
            child = (View) parent;
            parent = parent.getParent();
        }
        return -1;
    }

    public static class ViewIdInfo {
        public final View mView;
        public final String mItemId;
        public final String mXPath;
        public final String mAssociatedId;
        public final int mIndexInList;

        public ViewIdInfo(View view, String itemId, String xPath, String associatedId, int indexInList) {
            mView = view;
            mItemId = itemId;
            mXPath = xPath;
            mAssociatedId = associatedId;
            mIndexInList = indexInList;
        }

        @Override
        public String toString() {
            return "ViewIdInfo{itemId=" + mItemId + ", xPath=" + mXPath + ", associatedId=" + mAssociatedId
                    + ", indexInList=" + mIndexInList + "}";
        }
    }
}
