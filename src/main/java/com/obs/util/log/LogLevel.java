/*
 * Four logging severities, declared in order from DEBUG to ERROR.
 */
package com.obs.util.log;

public enum LogLevel
{

    DEBUG,
    INFO,
    WARN,
    ERROR
}
