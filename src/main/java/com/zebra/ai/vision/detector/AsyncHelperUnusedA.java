/*
 * Empty final class; it declares no members and keeps the default constructor.
 */
package com.zebra.ai.vision.detector;

public final class AsyncHelperUnusedA {
}
