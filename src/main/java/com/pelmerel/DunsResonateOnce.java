package com.pelmerel;

import android.os.SystemClock;

import com.pelmerel.myEngine.DynamicObject;
import com.pelmerel.myEngine.SpriteModifier;

/**
 * Scales its sprite from "from" to "to" in the first half of ms and back to "from" in the second
 * half, once; then it leaves the sprite at "from".
 */
public class DunsResonateOnce extends SpriteModifier {
	private int _ms;
	private float _from;
	private float _to;
	private long _start = -1;

	public DunsResonateOnce(int ms, float from, float to) {
		_ms = ms;
		_from = from;
		_to = to;
	}

	@Override
	public void onUpdate(DynamicObject sprite) {
		long now = SystemClock.uptimeMillis();
		if (_start < 0) {
			_start = now;
		}
		// Share of ms gone by, 0 on the first call. With ms 400, 300 ms in gives t 0.75 and half
		// 0.5; half peaks at 1 when t is 0.5.
		float t = (float) (now - _start) / _ms;
		if (t >= 1) {
			sprite.setScale(_from);
			finish();
			return;
		}
		float half = t < 0.5f ? t * 2 : (1 - t) * 2;
		sprite.setScale(_from + (_to - _from) * half);
	}
}
