package com.lanvitor.fengche.lib.base.event;

/**
 * Posted when a colour or status row is chosen that needs no free text, so the choice is returned.
 */
public class ColorStatusSubmitEvent {
}
