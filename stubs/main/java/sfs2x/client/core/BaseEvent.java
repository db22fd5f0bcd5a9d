/*
 * Stand-in for the SmartFox 2X client event (sfs2x.client.core.BaseEvent): a type and its named
 * arguments.
 */
package sfs2x.client.core;

import java.util.HashMap;
import java.util.Map;

public class BaseEvent {
    protected final String type;
    protected final Map<String, Object> arguments;

    public BaseEvent(String type, Map<String, Object> arguments) {
        this.type = type;
        this.arguments = arguments != null ? arguments : new HashMap<String, Object>();
    }

    public String getType() {
        return type;
    }

    public Map<String, Object> getArguments() {
        return arguments;
    }

    @Override
    public String toString() {
        return type + arguments;
    }
}
