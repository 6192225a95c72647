/*
 * Event with two ints; Lombok @Data generates the accessors, equals and hashCode, but not
 * toString, which is defined here.
 */
package com.syrotro.gris.event;

import lombok.Data;

@Data
public class ChangePwdEvent {
    private int type;
    private int index;

    @Override
    public String toString() {
        return "EventYgChgPwdAction(type=" + getType() + ", index=" + getIndex() + ")";
    }
}
