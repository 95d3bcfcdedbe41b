/*
 * Fills a poem page once, when its view is created, from the PoemBean that newInstance put into
 * the arguments. The content is rendered as HTML and the explanation as plain text. Any pictures
 * go into a nine-image grid, each URL formed from the image host followed by the picture's path.
 */
package com.ralvazo.poem.fragment;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ralvazo.poem.Const;
import com.ralvazo.poem.R;
import com.ralvazo.poem.URL;
import com.ralvazo.poem.base.BaseFragment;
import com.ralvazo.poem.bean.Image;
import com.ralvazo.poem.bean.PictureBean;
import com.ralvazo.poem.bean.PoemBean;
import com.ralvazo.poem.widget.NineGridlayout;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

/**
 * A poem's page: its text (HTML), its explanation and its pictures.
 */
@ContentView(R.layout.fragment_poem_detail)
public class PoemDetailFragment extends BaseFragment {

    @ViewInject(R.id.content)
    TextView content;
    @ViewInject(R.id.explain)
    TextView explain;
    @ViewInject(R.id.iv_ngrid_layout)
    NineGridlayout nineGridlayout;

    public static PoemDetailFragment newInstance(PoemBean bean) {
        PoemDetailFragment fragment = new PoemDetailFragment();
        Bundle bundle = new Bundle();
        // Stored as a Parcelable in the arguments, so the page can be rebuilt from them when the
        // fragment is recreated.
        bundle.putParcelable(Const.KEY, bean);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        PoemBean bean = getArguments().getParcelable(Const.KEY);
        // Null or empty content renders as empty text instead of passing null to Html.fromHtml.
        content.setText(Html.fromHtml(TextUtils.isEmpty(bean.getContent()) ? "" : bean.getContent()));
        explain.setText(bean.getExplains());
        // With a null or empty picture list, the grid keeps the visibility set by its layout.
        if (bean.getPicList() != null && bean.getPicList().size() > 0) {
            nineGridlayout.setVisibility(View.VISIBLE);
            List<Image> images = new ArrayList<>();
            for (PictureBean pb : bean.getPicList()) {
                // Relative picture paths get the image host in front, e.g. path p loads from
                // ImageHost + p.
                images.add(new Image(URL.ImageHost + pb.getUrl(), 0, 0));
            }
            nineGridlayout.setImagesData(images);
        }
    }
}
