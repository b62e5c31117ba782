/*
 * A mutable 2D float vector: Set, Add, Sub, Mul, Normal and Rotate change the receiver and return
 * it, so calls chain, as in v.Sub(o).Normal().Mul(s). Use Clone or the copy constructor first when
 * the original must be kept. Angle and Rotate work in degrees.
 */
package ru.pellanex.linkit;

public class E_Vector2 {

	public static float TORADIANS = 0.017453294f;
	public static float TODEGREES = 57.295776f;

	public float X;
	public float Y;

	public E_Vector2() {
	}

	public E_Vector2(float x, float y) {
		this.X = x;
		this.Y = y;
	}

	public E_Vector2(E_Vector2 other) {
		this.X = other.X;
		this.Y = other.Y;
	}

	public E_Vector2 Clone() {
		return new E_Vector2(X, Y);
	}

	public E_Vector2 Set(float x, float y) {
		this.X = x;
		this.Y = y;
		return this;
	}

	public E_Vector2 Set(E_Vector2 other) {
		this.X = other.X;
		this.Y = other.Y;
		return this;
	}

	public E_Vector2 Add(float x, float y) {
		this.X += x;
		this.Y += y;
		return this;
	}

	public E_Vector2 Add(E_Vector2 other) {
		this.X += other.X;
		this.Y += other.Y;
		return this;
	}

	public E_Vector2 Sub(float x, float y) {
		this.X -= x;
		this.Y -= y;
		return this;
	}

	public E_Vector2 Sub(E_Vector2 other) {
		this.X -= other.X;
		this.Y -= other.Y;
		return this;
	}

	public E_Vector2 Mul(float scalar) {
		this.X *= scalar;
		this.Y *= scalar;
		return this;
	}

	public float Length() {
		return (float) Math.sqrt(X * X + Y * Y);
	}

	/**
	 * A zero-length vector is left unchanged rather than divided by zero, so the result is not
	 * always of length 1.
	 */
	public E_Vector2 Normal() {
		float len = Length();
		if (len != 0) {
			this.X /= len;
			this.Y /= len;
		}
		return this;
	}

	/**
	 * atan2 gives -180..180; negatives are shifted into [0, 360), so (0,-1) gives -90, then 270.
	 */
	public float Angle() {
		float angle = (float) Math.atan2(Y, X) * TODEGREES;
		if (angle < 0)
			angle += 360;
		return angle;
	}

	/**
	 * Standard counterclockwise rotation formula: (1,0) rotated by 90 gives about (0,1).
	 */
	public E_Vector2 Rotate(float angle) {
		float rad = angle * TORADIANS;
		float cos = (float) Math.cos(rad);
		float sin = (float) Math.sin(rad);

		float newX = this.X * cos - this.Y * sin;
		float newY = this.X * sin + this.Y * cos;

		this.X = newX;
		this.Y = newY;

		return this;
	}

	public float Distance(float x, float y) {
		float distX = this.X - x;
		float distY = this.Y - y;
		return (float) Math.sqrt(distX * distX + distY * distY);
	}

	public float Distance(E_Vector2 other) {
		float distX = this.X - other.X;
		float distY = this.Y - other.Y;
		return (float) Math.sqrt(distX * distX + distY * distY);
	}

	/**
	 * Skips the square root; compare the result with a squared threshold.
	 */
	public float DistanceSquared(E_Vector2 other) {
		float distX = this.X - other.X;
		float distY = this.Y - other.Y;
		return distX * distX + distY * distY;
	}

	public float DistanceSquared(float x, float y) {
		float distX = this.X - x;
		float distY = this.Y - y;
		return (distX * distX + distY * distY);
	}

	public void Release() {
	}
}
