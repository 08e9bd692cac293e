// Stand-in for MaterialTabs (it.neokree.materialtabs), which no repository serves: a row of text
// tabs in a horizontal scroller, the selected one underlined in the accent colour.
package it.neokree.materialtabs;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

public class MaterialTab {
    final TextView view;
    private MaterialTabListener listener;
    private int position;
    private boolean active;
    private int accentColor;

    MaterialTab(Context context) {
        final Paint line = new Paint();
        view = new TextView(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                super.onDraw(canvas);
                if (active) {
                    line.setColor(accentColor);
                    float h = 2 * getResources().getDisplayMetrics().density;
                    canvas.drawRect(0, getHeight() - h, getWidth(), getHeight(), line);
                }
            }
        };
        view.setGravity(Gravity.CENTER);
        int pad = (int) (16 * context.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        view.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                if (listener == null) {
                    return;
                }
                if (active) {
                    listener.onTabReselected(MaterialTab.this);
                } else {
                    listener.onTabSelected(MaterialTab.this);
                }
            }
        });
    }

    public MaterialTab setText(CharSequence text) {
        view.setText(text);
        return this;
    }

    public MaterialTab setTabListener(MaterialTabListener listener) {
        this.listener = listener;
        return this;
    }

    public int getPosition() {
        return position;
    }

    void setPosition(int position) {
        this.position = position;
    }

    void setColors(int textColor, int accentColor) {
        view.setTextColor(textColor);
        this.accentColor = accentColor;
    }

    void setActive(boolean active) {
        if (this.active && !active && listener != null) {
            listener.onTabUnselected(this);
        }
        this.active = active;
        view.setAlpha(active ? 1f : 0.6f);
        view.invalidate();
    }
}
