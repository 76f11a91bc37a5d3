/*
 * Clam sprite run by a random state machine. Idle loops until a rare draw sends it to swim. Swim
 * plays once into pause, pause waits for another rare draw to turn, and turn plays once back into
 * idle. Attack is reached only through setState and drops back to pause on its own draw.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public class Pearl extends Sprite {
	public final int STATE_IDLE = 0;
	public final int STATE_TURN = 1;
	public final int STATE_SWIM = 2;
	public final int STATE_PAUSE = 3;
	public final int STATE_ATTACK = 4;
	/**
	 * state is public, but writing it directly leaves the old frame sequence playing; setState
	 * changes both.
	 */
	public int state;
	private int[][] stateFrames;

	public Pearl(Image img, int width, int height) {
		super(img, width, height);
		// Rows are indexed by the STATE_ values, so row order must stay idle, turn, swim, pause,
		// attack.
		stateFrames = new int[][] { { 0, 1 }, { 2, 2, 1, 1, 1, 1, 1, 0 },
				{ 0, 0, 1, 1, 1, 1, 2, 2 }, { 2 }, { 3 } };
		// The collision box is 30x46, starting 10 px below the frame top.
		defineCollisionRectangle(0, 10, 30, 46);

		state = STATE_IDLE;
		setFrameSequence(stateFrames[state]);
	}

	public void update() {

		switch (state) {
		case STATE_IDLE:
			nextFrame();
			// Idle loops its frames and leaves only when the draw hits 125.
			if (GameUtils.randomInRange(1, 130) == 125) {
				state = STATE_SWIM;
				setFrameSequence(stateFrames[state]);
			}
			break;
		case STATE_SWIM:
			// Swim and turn play once, then hand over on their last frame.
			if (getFrame() < getFrameSequenceLength() - 1) {
				nextFrame();
			} else {
				state = STATE_PAUSE;
				setFrameSequence(stateFrames[state]);
			}
			break;
		// Pause and attack never call nextFrame, as each of their rows holds a single frame.
		case STATE_PAUSE:
			if (GameUtils.randomInRange(1, 150) == 125) {
				state = STATE_TURN;
				setFrameSequence(stateFrames[state]);
			}
			break;
		case STATE_TURN:
			if (getFrame() < getFrameSequenceLength() - 1) {
				nextFrame();
			} else {
				state = STATE_IDLE;
				setFrameSequence(stateFrames[state]);
			}
			break;
		case STATE_ATTACK:
			// Attack leaves only when the draw hits 89, and it goes to pause rather than idle.
			if (GameUtils.randomInRange(1, 130) == 89) {
				state = STATE_PAUSE;
				setFrameSequence(stateFrames[state]);
			}
			break;
		}
	}

	/**
	 * newState must be 0..4 to index stateFrames; the sequence restarts from its first frame.
	 */
	public void setState(int newState) {
		state = newState;
		setFrameSequence(stateFrames[state]);
	}

	public int getState() {
		return state;
	}
}
