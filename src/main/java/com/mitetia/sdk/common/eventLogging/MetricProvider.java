/*
 * Supplies a map of named numeric metrics, such as BaseEvent.addMetrics accepts.
 */
package com.mitetia.sdk.common.eventLogging;

import java.util.HashMap;

public interface MetricProvider {
	HashMap<String, Double> getMetrics();
}
