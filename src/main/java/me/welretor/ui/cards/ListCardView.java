/*
 * Base class for list cards. It inflates list_card_view into itself, binds the header, subtitle,
 * view-all and row container, and reads the title, subtitle and maxRows attributes from XML.
 * Subclasses call setData, which runs updateViews to rebuild everything. The card is hidden when
 * there is no data; otherwise the header parts are shown or hidden and the rows are rebuilt
 * through createRowView, up to maxRows, each with a divider above it. Only after that rebuild does
 * trackCardImpression run, and only for non-empty data, so subclasses can rely on mNumRows.
 */
package me.welretor.ui.cards;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import java.util.List;

import me.welretor.R;
import me.welretor.analytics.TrackerConstants;
import me.welretor.ui.util.UIUtils;

import org.apache.commons.lang3.StringUtils;

public abstract class ListCardView<T> extends BaseCardView {

    /**
     * Sentinel meaning no row cap, and the default when the maxRows attribute is absent.
     */
    private static final int NO_MAXIMUM_ROWS_SET = -1;

    protected Context mContext;
    protected View mRootView;

    @InjectView(R.id.list_card_header)
    RelativeLayout mListCardHeader;

    @InjectView(R.id.list_card_title)
    TextView mTitle;

    @InjectView(R.id.list_card_subtitle)
    TextView mSubtitle;

    @InjectView(R.id.list_card_view_all)
    TextView mViewAll;

    @InjectView(R.id.list_card_list_container)
    LinearLayout mListContainer;

    protected List<T> mData;
    private String mTitleMessage;
    protected String mSubtitleMessage;
    protected int mMaxListItems = NO_MAXIMUM_ROWS_SET;
    /**
     * Recomputed by every updateList call.
     */
    protected int mNumRows; // the number of rows need to be displayed in this card
    @TrackerConstants.TrackerConstant
    private String mViewTrackerConstant;

    private OnClickListener mViewAllIntentOnClickListener;

    public ListCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        init(context, attrs);
    }

    public ListCardView(Context context) {
        this(context, null, 0);
    }

    public ListCardView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Any change rebuilds the whole card at once, including all the rows.
     */
    public void setViewAllOnClickListener(OnClickListener onClickListener) {
        mViewAllIntentOnClickListener = onClickListener;
        updateViews();
    }

    /**
     * data must not be null, since isEmpty is called on it. The impression is sent after
     * updateViews, so mNumRows already counts the displayed rows, and it is skipped for an empty
     * list.
     */
    protected void setData(List<T> data, @TrackerConstants.TrackerConstant String viewTrackerConstant) {
        mData = data;
        mViewTrackerConstant = viewTrackerConstant;
        updateViews();

        if(!mData.isEmpty()) {
            trackCardImpression();
        }
    }

    public List<T> getData() {
        return mData;
    }

    public int getMaxListItems() {
        return mMaxListItems;
    }

    public String getViewTrackerConstant() {
        return mViewTrackerConstant;
    }

    /**
     * The layout is inflated into this view before ButterKnife binds its children. Attributes are
     * read before the first updateViews, which hides the card because mData is still null.
     */
    private void init(Context context, AttributeSet attributeSet) {
        mContext = context;
        mRootView = inflate(mContext, R.layout.list_card_view, this);
        ButterKnife.inject(this);

        if (attributeSet != null) {
            initAttributes(context, attributeSet);
        }

        updateViews();
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
        TypedArray attr = getTypedArray(context, attributeSet, R.styleable.ListCardView);
        // The TypedArray is recycled in finally so it is released even if reading an attribute
        // throws.
        if (attr != null) {
            try {
                mTitleMessage = attr.getString(R.styleable.ListCardView_title);
                mSubtitleMessage = attr.getString(R.styleable.ListCardView_subtitle);
                mMaxListItems = attr.getInt(R.styleable.ListCardView_maxRows, NO_MAXIMUM_ROWS_SET);
            } finally {
                attr.recycle();
            }
        }
    }

    /**
     * No default style attribute or style resource is used, so only values set directly in XML or
     * its style apply.
     */
    private TypedArray getTypedArray(Context context, AttributeSet attributeSet, int[] attr) {
        return context.obtainStyledAttributes(attributeSet, attr, 0, 0);
    }

    /**
     * A blank title hides the whole header layout. The subtitle and view-all text are shown only
     * when they have content.
     */
    protected void updateViews() {
        if(mData == null || mData.size() == 0) {
            mRootView.setVisibility(View.GONE);
            return;
        }

        mRootView.setVisibility(View.VISIBLE);
        if (StringUtils.isNotBlank(mTitleMessage)) {
            mTitle.setText(mTitleMessage);
        } else {
            mListCardHeader.setVisibility(View.GONE);
        }

        if (StringUtils.isNotBlank(mSubtitleMessage)) {
            mSubtitle.setVisibility(VISIBLE);
            mSubtitle.setText(mSubtitleMessage);
        } else {
            mSubtitle.setVisibility(GONE);
        }

        if (mViewAllIntentOnClickListener != null) {
            mViewAll.setVisibility(VISIBLE);
            mViewAll.setTextColor(UIUtils.getPrimaryColor(mContext));
            mViewAll.setOnClickListener(mViewAllIntentOnClickListener);
        } else {
            mViewAll.setVisibility(GONE);
        }

        updateList();
    }

    /**
     * Existing rows are removed first so that repeated updates don't stack duplicates. For
     * example, 8 items with maxRows 5 give mNumRows 5, and rows 0 to 4 are built.
     */
    private void updateList() {
        mListContainer.removeAllViews();
        if(mData == null) {
            return;
        }

        mNumRows = mData.size();
        if(mMaxListItems != NO_MAXIMUM_ROWS_SET) {
            mNumRows = Math.min(mData.size(), mMaxListItems);
        }

        for(int i = 0; i < mNumRows; i++) {
            T datum = mData.get(i);
            View newRow = createRowView(datum, i);
            addViewToCard(newRow);
        }
    }

    private void addViewToCard(View view) {
        // A divider is inflated straight into the container before every row, so the first row
        // also has a divider above it.
        LayoutInflater.from(mContext).inflate(R.layout.card_divider_no_margin, mListContainer); //add divider
        mListContainer.addView(view);
    }

    /**
     * Creates a new row that represents a single Object of Type T that is displayed within this card.
     * @param obj the Object of type T being displayed
     * @param pos the position in the card this view is going to occupy.
     * @return the newly created view representing Object obj when inserted into Card
     */
    public abstract View createRowView(T obj, int pos);

    /**
     * Called when the card is populated with data and will be displayed
     */
    public abstract void trackCardImpression();
}
