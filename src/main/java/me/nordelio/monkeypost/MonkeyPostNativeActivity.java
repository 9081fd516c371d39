/*
 * The game's launcher activity, inheriting Unity's activity with nothing added.
 */
package me.nordelio.monkeypost;

import com.unity3d.player.UnityPlayerNativeActivity;

public class MonkeyPostNativeActivity extends UnityPlayerNativeActivity {
}
