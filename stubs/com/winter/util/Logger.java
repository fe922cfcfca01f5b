package com.winter.util;

/** Stand-in for the MM logger type, which the application only declares. */
public class Logger {
}
