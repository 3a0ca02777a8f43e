/*
 * Declares no members of its own, so it offers exactly the Entity methods.
 */
package com.zebra.ai.vision.entity;

public interface ShelfEntity extends Entity{
}
