package com.garrezo.minisdk.ad;

import com.garrezo.minisdk.Keep;

/**
 * 广告引擎工厂的基类。
 */
@Keep
public abstract class AbstractAdEngineFactory implements AdEngine.Factory {
}
