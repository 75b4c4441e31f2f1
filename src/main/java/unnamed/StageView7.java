/*
 * Stage 8's decoration on the stage select: laid out as StageView3's, with the art of bank 12.
 */
package unnamed;

public class StageView7 extends StageView3 {

	public StageView7() {
		setSpriteIds(12342, 12312);
		setAnimIds(12343, 12339);
	}
}
