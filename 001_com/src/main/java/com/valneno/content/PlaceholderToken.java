package com.valneno.content;

/**
 * Placeholder for nested parses inside tags
 */

class PlaceholderToken extends Token {
}
