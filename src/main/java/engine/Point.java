/*
 * A mutable pair of integer coordinates; the no-argument constructor starts at the origin.
 */
package engine;

public class Point {

	public int x,y;
	
	public Point() {
		y=x=0;
	}
	
	public Point(int x,int y) {
		this.x = x;
		this.y = y;
	}
	
}
