package com.obnoria.fantuanstore.entity;

/**
 * Extras of an opened push notification. Nothing in them is read yet.
 */
public class JpushEntity {
}
