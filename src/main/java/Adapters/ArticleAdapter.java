package Adapters;

import Classes.Article;

import Utils.FileCache;
import Utils.ImageLoader;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import kz.bravatro.app.R;

/**
 * Adapter for article rows. articleList is what the list displays. allArticles is a copy of the
 * list taken at construction, and showOnly filters that copy.
 */
public class ArticleAdapter extends BaseAdapter {

    Activity activity;
    public List<Article> articleList;
    public List<Article> allArticles;
    ImageLoader imageLoader;

    public ArticleAdapter(Activity activity, List<Article> articleList) {
        this.articleList = articleList;
        this.activity = activity;
        imageLoader = new ImageLoader(activity, FileCache.LIST_ACTIVITY, R.drawable.bi_placeholder);
        allArticles = new ArrayList<Article>();
        // This copies the elements, so later changes to articleList do not reach allArticles while
        // the two are separate lists.
        allArticles.addAll(articleList);
    }

    /**
     * Adds only articles whose guid is not already in allArticles. Each new article joins
     * allArticles, and articleList when that is a separate list, right away, so repeats inside the
     * argument are dropped too. This does not call notifyDataSetChanged.
     */
    public void addToList(List<Article> articles) {
        for (Article article : articles) {
            boolean has = false;
            for (Article locArticle : this.allArticles) {
                if (article.guid.equals(locArticle.guid)) {
                    has = true;
                    break;
                }
            }

            if (!has) {
                if (this.articleList != this.allArticles) this.articleList.add(article);
                this.allArticles.add(article);
            }
        }
    }

    /**
     * A type of -1 shows every article. After that, articleList and allArticles are the same
     * object. Any other value builds a new filtered list. Either way, the caller must call
     * notifyDataSetChanged.
     */
    public void showOnly(int type) {
        if (type != -1) {
            articleList = new ArrayList<Article>();
            for (Article article : allArticles) {
                if (type == article.type.id) {
                    articleList.add(article);
                }
            }
        } else {
            articleList = allArticles;
        }
    }

    @Override
    public int getCount() {
        return articleList.size();
    }

    @Override
    public Article getItem(int i) {
        return articleList.get(i);
    }

    @Override
    public long getItemId(int i) {
        return articleList.get(i).id;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        Holder holder;
        if (view == null) {
            holder = new Holder();

            view = activity.getLayoutInflater().inflate(R.layout.article_item, null);

            holder.title = view.findViewById(R.id.txvTitle);
            holder.descr = view.findViewById(R.id.txvGreyText);
            holder.imageView = view.findViewById(R.id.img);

            view.setTag(holder);
        } else {
            holder = (Holder) view.getTag();
        }

        Article article = getItem(i);

        holder.title.setText(article.name);
        holder.descr.setText(article.getDescr());
        // A recycled row still holds the previous row's picture, so reset it before the loader
        // fills in this one.
        holder.imageView.setImageResource(R.drawable.bi_placeholder);
        imageLoader.DisplayImage(article.image.preview, holder.imageView);

        return view;
    }

    public class Holder {
        public TextView title;
        public TextView descr;
        public ImageView imageView;
    }
}
