// Stand-in for the host platform's kd.bos API: a progress bar.
package kd.bos.form.control;

public class ProgressBar extends Control {
    private int percent;

    public ProgressBar(String key) {
        super(key);
    }

    public void start() {
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }
}
