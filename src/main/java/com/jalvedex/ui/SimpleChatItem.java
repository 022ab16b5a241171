/*
 * Declares an empty subclass of WebBaseActivity that adds nothing and inherits all behavior.
 */
package com.jalvedex.ui;

public class SimpleChatItem extends WebBaseActivity {

}
