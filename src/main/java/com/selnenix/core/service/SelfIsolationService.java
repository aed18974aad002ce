package com.selnenix.core.service;

import java.io.Serializable;

/**
 * Self-isolation delivery settings carried in a Service's JSON. The app reads none of them.
 */
public class SelfIsolationService implements Serializable {
}
