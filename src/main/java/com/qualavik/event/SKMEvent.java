/*
 * Event object that carries an action, either a name or an EventTrack, and a list of positional
 * arguments. Arguments come from a constructor or from the resetData overloads, which let one
 * instance be reused. Typed getters read them back by index and fall back to a default when the
 * index is past the end or the entry is null.
 */
package com.qualavik.event;

import eventbase.BaseEvent;

import com.qualavik.util.SKMBundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import notification.EventTrack;

public class SKMEvent extends BaseEvent {
    public String mEventName;
    public EventTrack mEventTrack;
    public String mEventAction;
    private final List<Object> mList = new ArrayList<>();
    public SKMEvent() {

    }

    public SKMEvent(String eventName, String eventAction) {
        mEventName = eventName;
        mEventAction = eventAction;
    }

    public SKMEvent(String eventName, String eventAction, Object... args) {
        mEventName = eventName;
        mEventAction = eventAction;
        // An explicit null array leaves the list empty, while null elements inside args are kept
        // and still take up an index.
        if (null != args) {
            mList.addAll(Arrays.asList(args));
        }
    }

    public SKMEvent(EventTrack eventTrack, String eventAction) {
        mEventTrack = eventTrack;
        mEventAction = eventAction;
    }
    /**
     * Clears every field; each resetData overload replaces only the name or only the track, so the
     * other can remain from earlier use.
     */
    public void clean() {
        mEventName = null;
        mEventTrack = null;
        mEventAction = null;
        mList.clear();
    }
    public void resetData(String eventName, String eventAction, Object object) {
        mEventName = eventName;
        mEventAction = eventAction;
        mList.clear();
        // Unlike the four-object overloads, a null object is still added here, so getCount() is 1.
        mList.add(object);
    }

    /**
     * Null arguments are skipped and later ones move down: resetData(n, a, null, "x", null, 5)
     * leaves ["x", 5], so getString(0) is "x" and getInt(1) is 5.
     */
    public void resetData(String eventName, String eventAction, Object object1, Object object2, Object object3, Object object4) {
        mEventName = eventName;
        mEventAction = eventAction;
        mList.clear();
        if (null != object1) {
            mList.add(object1);
        }
        if (null != object2) {
            mList.add(object2);
        }
        if (null != object3) {
            mList.add(object3);
        }
        if (null != object4) {
            mList.add(object4);
        }
    }
    public void resetData(EventTrack eventTrack, String eventAction, Object object1, Object object2, Object object3, Object object4) {
        mEventTrack = eventTrack;
        mEventAction = eventAction;
        mList.clear();
        if (null != object1) {
            mList.add(object1);
        }
        if (null != object2) {
            mList.add(object2);
        }
        if (null != object3) {
            mList.add(object3);
        }
        if (null != object4) {
            mList.add(object4);
        }
    }

    public void resetData(String eventName, String eventAction, String msg, JSONObject jsonObject) {
        mEventName = eventName;
        mEventAction = eventAction;
        mList.clear();
        mList.add(msg);
        mList.add(jsonObject);
    }

    public void resetData(String eventName, String eventAction, String msg, SKMBundle bundle) {
        mEventName = eventName;
        mEventAction = eventAction;
        mList.clear();
        mList.add(msg);
        mList.add(bundle);
    }

    public double getDouble(int i) {
        // The cast unboxes a Double; an entry of another boxed type, such as an Integer, throws
        // ClassCastException instead of converting.
        return mList.size() > i && null != mList.get(i) ? (double)mList.get(i) : 0D;
    }

    public int getCount() {
        return mList.size();
    }

    public boolean getBool(int i) {
        return mList.size() > i && null != mList.get(i) ? (boolean)mList.get(i) : false;
    }

    public int getInt(int i) {
        return mList.size() > i && null != mList.get(i)? (int)mList.get(i) : 0;
    }
    public int getInt() {
        return getInt(0);
    }
    public long getLong(int i) {
        return mList.size() > i && null != mList.get(i) ? (long)mList.get(i) : 0;
    }
    public Object getObject(int i) {
        // Unlike the typed getters, a stored null and a missing index both give null.
        return mList.size() > i ? mList.get(i) : null;
    }

    /**
     * An index past the end or a null entry gives "", which handleAppUpdate treats as an
     * automatic check.
     */
    public String getString(int i) {
        // Any entry type works because toString is used: an Integer 5 gives "5".
        return mList.size() > i && null != mList.get(i) ? mList.get(i).toString() : "";
    }
    public String getString() {
        return getString(0);
    }

    public Object getObject() {
        return getObject(0);
    }
}
