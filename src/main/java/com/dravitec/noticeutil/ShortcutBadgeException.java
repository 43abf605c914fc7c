package com.dravitec.noticeutil;

/**
 * Plain checked exception that adds only a fixed serialVersionUID to Exception.
 */
public class ShortcutBadgeException extends Exception {
	private static final long serialVersionUID = 1L;
}
