package me.welretor.ui.itemlists;

import me.welretor.ui.BaseListFragment;

/**
 * The leads the user scanned; reports their count to a LeadCountListner activity.
 */
public class LeadListFragment extends BaseListFragment {

    public interface LeadCountListner {
        void onLeadCount(int count);
    }
}
