package me.welretor.ui.map;

import android.content.Context;
import android.graphics.Color;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import me.welretor.ui.util.UIUtils;

/**
 * Draws the booth markers, titled with their item's name, and clusters. The booth of the linked
 * item (the one the map was opened for) gets a marker in the event's colour.
 */
public class BoothRenderer extends DefaultClusterRenderer<ExhibitorBooth> {

    private final Context mContext;
    private String mLinkedItemId;

    public BoothRenderer(Context context, GoogleMap map, ClusterManager<ExhibitorBooth> clusterManager) {
        super(context, map, clusterManager);
        mContext = context;
    }

    public void setLinkedItemId(String itemId) {
        // Affects only markers rendered after this call.
        mLinkedItemId = itemId;
    }

    @Override
    protected void onBeforeClusterItemRendered(ExhibitorBooth booth, MarkerOptions markerOptions) {
        markerOptions.title(booth.getItemName());
        // A null linked id matches no booth; the booth's item id must not be null.
        if (booth.getItemId().equals(mLinkedItemId)) {
            float[] hsv = new float[3];
            Color.colorToHSV(UIUtils.getPrimaryColor(mContext), hsv);
            // defaultMarker takes only a hue, so the saturation and brightness of the primary
            // colour are lost.
            markerOptions.icon(BitmapDescriptorFactory.defaultMarker(hsv[0]));
        }
    }
}
