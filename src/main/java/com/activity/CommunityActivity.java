/*
 * Declares an empty class with no members and no behavior.
 */
package com.activity;

public class CommunityActivity {

}
