/*
 * Serializable page-view payload holding the viewed controller and target id, both null until set.
 */
package me.welretor.api.model.v2;

import java.io.Serializable;

/** Page-view payload of a metric. */
public class ViewData implements Serializable {
    private String controller;
    private String targetId;

    public void setController(String controller) {
        this.controller = controller;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * Null fields print as 'null', e.g. ViewData{controller='null', targetId='42'}.
     */
    @Override
    public String toString() {
        return "ViewData{controller='" + controller + "', targetId='" + targetId + "'}";
    }
}
