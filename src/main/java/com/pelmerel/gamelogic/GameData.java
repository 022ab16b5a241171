/*
 * Declares an empty class with no fields, methods or state.
 */
package com.pelmerel.gamelogic;

public class GameData {}
