/*
 * Base class for the bridge handlers. It keeps the owning TowerFragment and exposes that
 * fragment's Jockey bridge, and each subclass decides in interceptEvent whether it claims an event
 * name.
 */
package com.lanvitor.android.webview.component.handler;

import com.brirolio.Jockey;
import com.lanvitor.android.webview.TowerFragment;

abstract class Handler {

    protected TowerFragment mTowerFragment;

    Handler(TowerFragment towerFragment) {
        this.mTowerFragment = towerFragment;
    }

    Jockey getJockey() {
        return mTowerFragment.getJockey();
    }

    TowerFragment getTowerFragment() {
        return mTowerFragment;
    }

    /**
     * 拦截消息
     * @param event 消息标识
     * @return true 拦截，false 没有拦截，消息交由下一级处理
     */
    protected abstract boolean interceptEvent(String event);

}
