package com.syrotro.gris;

/**
 * Log4j category of the application: loggers are taken with Logger.getLogger(AppLog.class), so
 * all app messages share one category instead of one per class.
 */
public class AppLog {
}
