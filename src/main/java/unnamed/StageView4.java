/*
 * Stage 5's decoration on the stage select: laid out as StageView3's, with the art of bank 9.
 */
package unnamed;

public class StageView4 extends StageView3 {

	public StageView4() {
		setSpriteIds(9256, 9257);
		setAnimIds(9258, 9259);
	}
}
