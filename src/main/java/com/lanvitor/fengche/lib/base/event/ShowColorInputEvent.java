package com.lanvitor.fengche.lib.base.event;

/**
 * Posted when the "other colour" row is chosen, so the free-text input is shown.
 */
public class ShowColorInputEvent {
}
