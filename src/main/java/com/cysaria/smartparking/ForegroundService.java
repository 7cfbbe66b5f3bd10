/*
 * Foreground service that inherits all of its behaviour from the framework's foreground service
 * class.
 */
package com.cysaria.smartparking;

import com.worklight.androidgap.WLForegroundService;

public class ForegroundService extends WLForegroundService {}
