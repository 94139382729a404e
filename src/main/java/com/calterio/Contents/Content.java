/*
 * Abstract, serializable, JSON-backed base for content items; its constructor reads nothing and
 * only lets subclasses pass their JSON object up.
 */
package com.calterio.Contents;

import com.calterio.Helper.JsonParser;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Content extends JsonParser implements Serializable {

    public Content(JSONObject jObjContent) throws JSONException {
    }
}
