/*
 * Shows the current score on the left and the high score on the right in one line of the small
 * system font, and saves both as two ints. Every setter repaints, and the high score only rises
 * through updateHighScore.
 */
package com.zaltaria.solytare;

import com.zaltaria.swt.Component;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class ScoreComponent extends Component {

    public final static int SCORING_NONE = 0;
    public final static int SCORING_VEGAS = 1;

    private int score;
    private int highScore;
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);

    public ScoreComponent() {
        // The component is one line of text high.
        setHeight(font.getHeight());
    }

    public int getStateSize(int version) {
        // Two ints: 4 + 4 bytes.
        return 8;
    }

    public void saveState(DataOutputStream dos, int version) throws IOException {
        dos.writeInt(score);
        dos.writeInt(highScore);
    }

    public void loadState(DataInputStream dis, int version) throws IOException {
        score = dis.readInt();
        highScore = dis.readInt();
    }

    public void incrementScore(int score) {
        // Adds a signed delta, so negative amounts lower the score.
        setScore(this.score + score);
    }

    public void updateHighScore() {
        if (score > highScore) {
            setHighScore(score);
        }
    }

    public void setScore(int score) {
        this.score = score;
        repaint();
    }

    public int getScore() {
        return score;
    }

    public void setHighScore(int highScore) {
        this.highScore = highScore;
        repaint();
    }

    public int getHighScore() {
        return highScore;
    }

    public void paintComponent(Graphics g) {
        g.setColor(getRootPane().getCanvas().getBackground());
        // Clears with the canvas background so old digits do not show through.
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(0);
        g.setFont(font);
        g.drawString("Score: " + Integer.toString(score), 0, 0, Graphics.TOP | Graphics.LEFT);
        // Right-aligned at the last pixel column so the text ends at the component's edge.
        g.drawString("High: " + Integer.toString(highScore), getWidth() - 1, 0, Graphics.TOP | Graphics.RIGHT);
    }

}
