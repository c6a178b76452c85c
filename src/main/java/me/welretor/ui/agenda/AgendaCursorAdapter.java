/*
 * Builds agenda list rows from a cursor. Each row's cursor position becomes an Item, and the
 * instance bindView hands it to a static bindView, so other code can bind the same layout with its
 * own Item and drawables. Binding fills the title, a time or description line, color stripes and a
 * bookmark button. Tapping the button queues a BookMarkerJob and then refreshes the icon from the
 * favorites cache, but only if the row still shows that item. The constructor registers the
 * adapter with the default EventBus so bookmark job errors appear as toasts, and tearDown
 * unregisters it.
 */
package me.welretor.ui.agenda;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.widget.CursorAdapter;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.path.android.jobqueue.AsyncAddCallback;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.regex.Pattern;

import me.welretor.WelreTorApplication;
import me.welretor.R;
import me.welretor.StateManager;
import me.welretor.analytics.Metric;
import me.welretor.api.model.Admin;
import me.welretor.api.model.v2.Item;
import me.welretor.cache.UserContextCacheImpl;
import me.welretor.cloudconfig.CloudConfigSetting;
import me.welretor.job.ApiJobManager;
import me.welretor.job.BookMarkerJob;
import me.welretor.ui.phone.ItemDetailsFragmentActivity;
import me.welretor.ui.util.UIUtils;
import me.welretor.util.CloudConfigFileManager;
import me.welretor.util.DDLog;
import me.welretor.util.DateUtils;

import org.apache.commons.lang3.StringUtils;

public class AgendaCursorAdapter extends CursorAdapter {

    /**
     * Non-greedy and case-insensitive, so each img tag is matched only up to its own closing
     * bracket and the text between two images survives.
     */
    private static final Pattern IMG_PATTERN = Pattern.compile("<img.*?>", Pattern.CASE_INSENSITIVE);
    /**
     * Used for inflating, binding and toasts in place of the context the framework passes to
     * newView and bindView.
     */
    private Context mContext;

    /**
     * When false, every shown button gets the added drawable, whatever the favorite state.
     */
    private boolean mShowAddToMyAgenda;
    private Drawable mAddedDrawable;
    private Drawable mAddDrawable;


    /**
     * Both default drawables are tinted with the app's primary color. A non-null
     * addedToMyAgendaDrawable replaces only the tinted added icon.
     */
    public AgendaCursorAdapter(Context context, Cursor c, int flags, boolean showAddToMyAgenda, Drawable addedToMyAgendaDrawable) {
        super(context, c, flags);
        WelreTorApplication.getInstance().inject(this);
        mContext = context;
        mShowAddToMyAgenda = showAddToMyAgenda;
        int color = UIUtils.getPrimaryColor(mContext);
        mAddDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.add_to_agenda, mContext, color);
        if (addedToMyAgendaDrawable != null)
            mAddedDrawable = addedToMyAgendaDrawable;
        else
            mAddedDrawable = UIUtils.colorImageDrawablesAndMutate(R.drawable.added_to_agenda, mContext, color);
        // The check means a second register call for the same adapter is never made.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    /**
     * The passed context is ignored and the stored one is used.
     */
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return newView(mContext, parent);
    }

    public void bindView(View view, Context context, Cursor cursor) {
        final Item item = new Item(cursor, true);
        bindView(mContext, view, item, mShowAddToMyAgenda, mAddDrawable, mAddedDrawable);
    }

    public static View newView(Context context, ViewGroup parent) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        return inflater.inflate(R.layout.agenda_list_item, parent, false);
    }

    /**
     * All per-row state is reset here because views are recycled: click listener, visibility, text
     * colors, stripes, button icon and tag.
     */
    public static void bindView(final Context context, final View view, final Item item, final boolean showAddToMyAgenda, final Drawable addDrawable, final Drawable addedDrawable) {

        // Set again on each bind, so a recycled row opens the item it now shows and not the one it
        // showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startItemOnClickActivity(item, context);
            }
        });

        final TextView titleTextView = (TextView) view.findViewById(R.id.agenda_list_item_title_text);
        final TextView timeTextView = (TextView) view.findViewById(R.id.agenda_list_item_time_text);
        final TextView locationTextView = (TextView) view.findViewById(R.id.agenda_list_item_location_text);

        if (StringUtils.isBlank(item.getLocation())) {
            locationTextView.setVisibility(View.GONE);
        } else {
            locationTextView.setVisibility(View.VISIBLE);
            locationTextView.setText(item.getLocation());
        }

        final Date endDate = item.getEndDate();
        final Date startDate = item.getStartDate();

        titleTextView.setText(item.getName());
        // The past-event grey of a recycled row is not kept; the past branch below sets it again.
        titleTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color));
        timeTextView.setVisibility(View.VISIBLE);

        // Both dates are needed for the time line. With one missing, the row falls back to the
        // description, or hides the line if there is none.
        if (endDate != null && startDate != null) {
            // The check uses the end date, so an event that has started but not yet ended still
            // shows its period rather than a past time.
            boolean isInPast = DateUtils.isInPast(endDate);
            if (!isInPast) {
                //Display period if event is current or in future
                timeTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color));
                titleTextView.setTextColor(context.getResources().getColor(R.color.dark_text_color));
                Admin admin = CloudConfigFileManager.getEventConfig( context );
            	// The period is formatted in the event's configured time zone rather than the
            	// device's.
            	timeTextView.setText(DateUtils.getPeriod(startDate, endDate, admin.getTimeZone() ));
            } else {
                //Display friendly time if event is in the past
                timeTextView.setText(DateUtils.getFriendlyTime(endDate));
                timeTextView.setTextColor(context.getResources().getColor(R.color.text_color));
                titleTextView.setTextColor(context.getResources().getColor(R.color.text_color));
            }
        } else if (item.getDescription() != null) {
            //If no Date information is given then display description in the list whith img tags stripped
        	String desc = item.getDescription();
        	// Images are stripped before HTML-to-text conversion; for example "Intro <img
        	// src='a.png'> talk" becomes "Intro  talk" and is then converted.
        	desc = Html.fromHtml(IMG_PATTERN.matcher(desc).replaceAll("")).toString();
            timeTextView.setText(desc);
        } else {
            // If no date info or description then hide second row
            timeTextView.setVisibility(View.GONE);

        }

        // A null or empty colors string makes split return null or an empty array, so no stripe is
        // added.
        String[] colors = StringUtils.split(item.getColors(), ",");
        View colorLabel;
        LinearLayout colorLayout = (LinearLayout) view.findViewById(R.id.agenda_list_item_side_indicator);
        // Clearing first stops a recycled row from piling stripes from earlier items onto this
        // one.
        colorLayout.removeAllViews();
        if (colors != null && colors.length > 0) {
            for (String color : colors) {
                // Color.parseColor throws on a value it cannot read; that entry is logged and
                // skipped while the other colors still draw.
                try {
                    colorLabel = new View(context);
                    colorLabel.setBackgroundColor(Color.parseColor(color));
                    // Each stripe gets weight 1, so "#FF0000,#00FF00" gives two stripes that share
                    // the indicator's height equally.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, 0, 1.0f);
                    colorLayout.addView(colorLabel, params);
                } catch (Exception e) {
                    // log and continue
                	DDLog.e(DDLog.DEFAULT_TAG, e.getMessage(),e);
                }
            }
        }


        final ImageButton addToEvent = (ImageButton) view.findViewById(R.id.agenda_list_item_add_to_agenda_button);
        // The button is hidden if My Agenda is off (the default when unset), in guest mode, or
        // when the main agenda is used as My Agenda.
        if (!CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.ENABLE_MY_AGENDA, false) || StateManager.isGuestMode(context) || CloudConfigFileManager.isSettingEnabled(context, CloudConfigSetting.USE_AGENDA_FOR_MYAGENDA)) {
            addToEvent.setVisibility(View.GONE);
        } else {
            // Shows the main button and hides the loading one, resetting whatever state a recycled
            // row carried.
            toggleLoadingIcon(view, false);
            boolean isFav = UserContextCacheImpl.getInstance().isFavorite(item.getId());
            toggleAddToAgendaIcon(addToEvent, isFav, context, showAddToMyAgenda, addDrawable, addedDrawable);
            // Names the item the button now shows, for the refresh after a bookmark tap.
            addToEvent.setTag(item.getId());
            addToEvent.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    performScheduleAction(item, view, context, showAddToMyAgenda, addDrawable, addedDrawable);
                }
            });

        }
    }

    private static void toggleLoadingIcon(View listItem, boolean showLoading) {
        final View loadingButton = listItem.findViewById(R.id.agenda_list_item_loading_button);
        final View mainButton = listItem.findViewById(R.id.agenda_list_item_add_to_agenda_button);
        loadingButton.setVisibility(showLoading ? View.VISIBLE : View.GONE);
        mainButton.setVisibility(showLoading ? View.GONE : View.VISIBLE);
    }

    /**
     * If either argument is null, the icon is left unchanged. The add icon appears only when the
     * item is not a favorite and add is allowed; every other case gets the added icon.
     */
    private static void toggleAddToAgendaIcon(ImageButton imageButton, boolean isInMyAgenda, Context c, boolean showAddToMyAgenda, Drawable addDrawable, Drawable addedDrawable) {
    	if (imageButton == null || c == null)
    		return;
        if (!isInMyAgenda && showAddToMyAgenda) {
        	imageButton.setImageDrawable(addDrawable);
        } else {
        	imageButton.setImageDrawable(addedDrawable);
        }
    }

    /**
     * The click is tracked before the details activity starts.
     */
    private static void startItemOnClickActivity(final Item item, Context context) {
        Intent intent = ItemDetailsFragmentActivity.createItemDetailsIntent(item.getId(), context);
        trackItemClick(item);
        context.startActivity(intent);

    }


    /**
     * The icon refresh runs on the UI thread once the job is queued, not when it finishes. If the
     * context is not an Activity, or the row shows another item by then, the icon is not refreshed.
     */
    private static void performScheduleAction(final Item item, final View view, final Context context, final boolean showAddToMyAgenda, final Drawable addToAgendaIcon, final Drawable addedToMyAgendaIcon) {
        // addJobInBackground returns at once. onAdded fires when the job is queued, which can be
        // on a background thread, so the view update is posted to the UI thread.
        ApiJobManager.getInstance(context).addJobInBackground(new BookMarkerJob(item), new AsyncAddCallback() {
            @Override
            public void onAdded(long jobId) {
                if (context instanceof Activity) {
                    ((Activity) context).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A row recycled for another item meanwhile keeps that item's icon.
                            if (item.getId().equals(view.findViewById(R.id.agenda_list_item_add_to_agenda_button).getTag())) {
                                updateActionView(item, view, context, showAddToMyAgenda, addToAgendaIcon, addedToMyAgendaIcon);
                            }
                        }
                    });
                }
            }
        });
        // Runs right after queueing, so the favorite state it reads may still be the one from
        // before the job.
        trackBookmarkAction(item.getId());
    }


    /**
     * toggledto comes from the cache at call time: an item that is a favorite now is reported as
     * toggled "off".
     */
    private static void trackBookmarkAction(String id) {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("bookmarkbutton")
                .addMetadata("view", "list")
                .addMetadata("itemid", id)
                .addMetadata("type", "item")
                .addMetadata("listtype ", "agenda")
                .addMetadata("toggledto", UserContextCacheImpl.getInstance().isFavorite(id) ? "off" : "on")
                .track();
    }

    /**
     * Public so other code can refresh a row. It reads the favorite state from the cache at call
     * time and clears the loading state.
     */
    public static void updateActionView(Item item, View view, Context context, boolean showAddToMyAgenda, Drawable addImageToColor, Drawable addedImageToColor) {
        final boolean isInFavorite = UserContextCacheImpl.getInstance().isFavorite(item.getId());
        toggleLoadingIcon(view, false);
        toggleAddToAgendaIcon((ImageButton) view.findViewById(R.id.agenda_list_item_add_to_agenda_button), isInFavorite, context, showAddToMyAgenda, addImageToColor, addedImageToColor);

    }


    /**
     * EventBus delivers to this method on the main thread because of its onEventMainThread name.
     * The toast shows the job's exception message.
     */
    public void onEventMainThread(BookMarkerJob.BookmarkJobErrorEvent bookmarkJobErrorEvent) {
        Log.d("DD","Got event");
        if (mContext!=null)
            Toast.makeText(mContext, bookmarkJobErrorEvent.responseException.getMessage(), Toast.LENGTH_SHORT).show();
    }

    /**
     * Must be called when the adapter is no longer used; otherwise the default bus keeps it
     * registered and keeps receiving error events.
     */
    protected void tearDown(){
        EventBus.getDefault().unregister(this);
    }

    /**
     * Records which list and item were opened from the agenda list view.
     */
    private static void trackItemClick(Item item) {
        Metric.Builder.create().setMetricType(Metric.METRIC_TYPE_USER_ACTION)
                .setIdentifier("itembutton")
                .addMetadata("listid", item.getListId())
                .addMetadata("itemid", item.getId())
                .addMetadata("listtype ", "agenda")
                .addMetadata("view", "list").track();

    }

}
