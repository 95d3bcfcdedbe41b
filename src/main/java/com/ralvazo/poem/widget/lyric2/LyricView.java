package com.ralvazo.poem.widget.lyric2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Timed lyrics, one "[mm:ss.xx]text" line each (several time tags may lead a line; other lines are
 * skipped). The selected line is highlighted in the middle of the view, the others above and
 * below it.
 */
public class LyricView extends View {
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+(?:\\.\\d+)?)\\]");
    private final List<Integer> times = new ArrayList<>();
    private final List<String> lines = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint current = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;

    public LyricView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        paint.setTextSize(16 * density);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(Color.rgb(0x75, 0x75, 0x75));
        current.set(paint);
        current.setColor(Color.rgb(0xC0, 0x39, 0x2B));
    }

    /** Reads the lines in the charset, in the order of their times, in place of those read before. */
    public void read(InputStream in, String charset) throws IOException {
        TreeMap<Integer, String> timed = new TreeMap<>();
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, charset));
        for (String line; (line = reader.readLine()) != null; ) {
            Matcher m = TIME.matcher(line);
            List<Integer> at = new ArrayList<>();
            int end = 0;
            while (m.find() && m.start() == end) {
                at.add((int) (Integer.parseInt(m.group(1)) * 60000 + Double.parseDouble(m.group(2)) * 1000));
                end = m.end();
            }
            for (int t : at) {
                timed.put(t, line.substring(end).trim());
            }
        }
        times.clear();
        lines.clear();
        for (Map.Entry<Integer, String> e : timed.entrySet()) {
            times.add(e.getKey());
            lines.add(e.getValue());
        }
        index = 0;
    }

    /** Selects the last line whose time (ms) has come at time; the first before any has. */
    public void SelectIndex(int time) {
        index = 0;
        for (int i = 0; i < times.size() && times.get(i) <= time; i++) {
            index = i;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float step = paint.getTextSize() * 1.8f;
        float y = getHeight() / 2f - index * step;
        for (int i = 0; i < lines.size(); i++) {
            canvas.drawText(lines.get(i), getWidth() / 2f, y + i * step, i == index ? current : paint);
        }
    }
}
