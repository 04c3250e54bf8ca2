package com.bradabex.viggoandroidtvlauncher.lean_client.Object;

import java.util.List;

/**
 * An intent described in the JSON_EXTRAS parameter of a send-intent command: what to do with it
 * (actionType), its action or package (actionName) and its typed extras.
 */
public class JsonIntent {
    private String actionName;
    private String actionType;
    private List<JsonIntentExtra> extras;

    public String getActionName() {
        return actionName;
    }

    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    public String getActionType() {
        return actionType;
    }

    public void setActionType(String actionType) {
        this.actionType = actionType;
    }

    public List<JsonIntentExtra> getExtras() {
        return extras;
    }

    public void setExtras(List<JsonIntentExtra> extras) {
        this.extras = extras;
    }
}
