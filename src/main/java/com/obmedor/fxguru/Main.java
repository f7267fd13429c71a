/*
 * Subclasses DirectorAppActivity without adding or overriding anything, so all behavior is
 * inherited.
 */
package com.obmedor.fxguru;

import com.obmedor.videodirector.DirectorAppActivity;

public class Main extends DirectorAppActivity
{
}
