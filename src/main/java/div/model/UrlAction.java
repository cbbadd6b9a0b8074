/*
 * Declares getters describing a URL action: its URL, referer, logging fields, target, menu id,
 * JSON payload and an Expression-typed enabled value.
 */
package div.model;

import com.yandex.div.json.expressions.Expression;

import org.json.JSONObject;

public interface UrlAction  {

    DivTypedAction getTyped();

    Expression getLogId();

    Expression getLogUrl();

    ActionTarget getTarget();

    String getMenuId();

    Expression getRefererUrl();

    JSONObject getPayload();

    Expression getUrl();

    Expression isEnabled();

}
