package me.welretor.ui.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

/**
 * Draws the booth markers and clusters. Compile-only for now.
 */
public class BoothRenderer extends DefaultClusterRenderer<ExhibitorBooth> {

    public BoothRenderer(Context context, GoogleMap map, ClusterManager<ExhibitorBooth> clusterManager) {
        super(context, map, clusterManager);
    }

    public void setLinkedItemId(String itemId) {
    }
}
