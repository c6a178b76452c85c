/*
 * Gives fragments a list area that switches between the list and an empty-text plus progress pair,
 * in the manner of the platform ListFragment. onCreateView finds the views by fixed ids in the
 * layout from getLayoutIdToInflate, and onDestroyView drops the list reference. The adapter and
 * the click listener outlive each view, and item clicks reach onListItemClick for subclasses to
 * override.
 */
package me.welretor.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import me.welretor.R;

/**
 * Copy of ListFragment whose default layout is an exception-eating list view.
 */
public class BaseListFragment extends BaseFragment {

    public static final String ARGS = "ARGS";
    public static final String MAIN_FRAGMENT_TAG = "main";

    private boolean mListShown;
    private AbsListView mList;
    private ListAdapter mAdapter;
    private AdapterView.OnItemClickListener mOnClickListener;
    protected TextView mEmptyView;
    protected View mLoadingView;

    /**
     * Empty by default; subclasses override it to react to taps on the list.
     */
    public void onListItemClick(AbsListView l, View v, int position, long id) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Made once per instance and set on each new list; the cast holds because the listener is
        // only set on the AbsListView found in onCreateView.
        mOnClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                onListItemClick((AbsListView) parent, v, position, id);
            }
        };
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(getLayoutIdToInflate(), container, false);
        // The layout must contain base_list_list, since the listener is set on it without a null
        // check; the empty text and progress views may be missing.
        mList = (AbsListView) view.findViewById(R.id.base_list_list);
        mEmptyView = (TextView) view.findViewById(R.id.base_list_empty_text);
        mLoadingView = view.findViewById(R.id.base_list_progress);
        mList.setOnItemClickListener(mOnClickListener);
        // A view made again shows the adapter set before, as the first setListAdapter shows it.
        if (mAdapter != null) {
            mList.setAdapter(mAdapter);
            setListShown(true);
        }
        return view;
    }

    /**
     * Subclasses may return another layout that has the same ids.
     */
    public int getLayoutIdToInflate() {
        return R.layout.exception_eating_list_view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * These calls need a live view: mList is null before onCreateView and after onDestroyView, and
     * they would then throw NullPointerException.
     */
    public void setSelection(int position) {
        mList.setSelection(position);
    }

    public int getSelectedItemPosition() {
        return mList.getSelectedItemPosition();
    }

    public long getSelectedItemId() {
        return mList.getSelectedItemId();
    }

    public AbsListView getAbsListView() {
        return mList;
    }

    public void setListShownNoAnimation(boolean shown) {
        setListShown(shown);
    }

    public ListAdapter getListAdapter() {
        return mAdapter;
    }

    public void setListAdapter(ListAdapter adapter) {
        // The list is shown only when the first adapter arrives while a view exists; e.g.
        // setListAdapter(a) with none before shows the list, and a later setListAdapter(b) leaves
        // visibility as it was.
        boolean hadAdapter = mAdapter != null;
        mAdapter = adapter;
        if (mList != null) {
            mList.setAdapter(adapter);
            if (!mListShown && !hadAdapter) {
                setListShown(true);
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Cleared so a later view starts hidden again. The click listener is kept: it is made
        // only in onCreate, and onCreateView sets it on the new list.
        mList = null;
        mListShown = false;
        super.onDestroyView();
    }

    public void setEmptyText(CharSequence text) {
        if (mEmptyView != null) {
            mEmptyView.setText(text);
        }
    }

    /**
     * Shown makes the list visible and hides both the empty text and the progress view; not shown
     * does the reverse, and views not found in the layout are skipped.
     */
    public void setListShown(boolean shown) {
        if (mList != null) {
            mList.setVisibility(shown ? View.VISIBLE : View.GONE);
        }
        if (mEmptyView != null) {
            mEmptyView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
        if (mLoadingView != null) {
            mLoadingView.setVisibility(shown ? View.GONE : View.VISIBLE);
        }
    }

}
