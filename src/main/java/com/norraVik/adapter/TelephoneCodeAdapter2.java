/*
 * Lists telephone codes grouped under the section headers '#' and A to Z, built from PinyinSortKey
 * items. updateItems must run first. It puts the items into buckets by initial, sorts each bucket
 * by source text with FriendEntry.compareByGbk, joins the buckets into items and records each
 * letter's starting index in sectionIndex. Each row shows the source text as the name and the
 * display text as the code. A row shows its section header only when its position equals the start
 * index found for its own initial, so only the first row of each group gets a header.
 */
package com.norraVik.adapter;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallarix.iminc.R;
import com.norraVik.activity.BaseActivity;
import com.norraVik.misc.ConcurrentObjectList;
import com.norraVik.misc.HashList;
import com.norraVik.misc.Logger2;
import com.norraVik.objects.FriendEntry;
import com.norraVik.objects.other.PinyinSortKey;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class TelephoneCodeAdapter2 extends BaseAdapter {
    private LayoutInflater inflater = null;
    /**
     * Null until updateItems runs, so getCount and getItem must not be called before it.
     */
    private ArrayList<PinyinSortKey> items = null;

    // 记录以分组字母为key值、在数组中起始索引为value的数据
    private HashList<Integer, Integer> sectionIndex = null;

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public TelephoneCodeAdapter2(BaseActivity activity) {
        this.inflater = activity.getLayoutInflater();
    }

    public void clear() {
        // Drops all three references; updateItems rebuilds items and sectionIndex, while the
        // inflater is set only in the constructor.
        this.inflater = null;
        this.items = null;
        this.sectionIndex = null;
    }


    @SuppressLint("InflateParams")
    @Override
    public View getView(int arg0, View convertView, ViewGroup arg2) {
        TelephoneCodeViewHolder holder = null;

        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.item_telephone_code, null);
            holder = new TelephoneCodeViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (TelephoneCodeViewHolder) convertView.getTag();
        }
        holder.bind(arg0);
        return convertView;
    }


    /**
     * Returns the item's initial as an int code, or the code of '#' (35) when items or the entry
     * is null.
     */
    public int getSectionForPosition(int position) {
        if (this.items != null) {
            PinyinSortKey item = this.items.get(position);
            if (item != null) {
                return item.getInitial();
            }
        }
        return Integer.valueOf('#');
    }


    /**
     * A section key found in sectionIndex returns its stored index. Otherwise '#' returns 0, an
     * uppercase letter A to Z falls back to a scan for the first item with that initial, and any
     * other key returns -1.
     */
    public int getPositionForSection(int section) {
        int index = 0;

        // 索引中没有该分组
        if ((this.sectionIndex == null) || (!this.sectionIndex.containsKey(section))) {
            // 不是#的话
            if ('#' != section) {
                // 再判断是否是大写字母，再以大写字母为key去列表里找
                if ((65 <= section) && (section <= 90)) {// 65是大写字母A的码值，90是大写字母Z的码值
                    Logger2.wtf( "debugTest","SelectTelephoneCodeAdapter(getPositionForSection) : cycle to search:" + (char)section);
                    // 使用循环去找对应的项
                    index = 0;
                    boolean findIt = false;
                    // The scan stops at the first match. If rows 0 to 2 start with B and row 3
                    // with C, section 'C' returns 3; no match gives -1.
                    while (index < this.getCount()) {
                        Object obj = this.items.get(index);
                        if (obj instanceof PinyinSortKey) {
                            PinyinSortKey item = (PinyinSortKey) obj;
                            if (item.getInitial() == section) {
                                findIt = true;
                                break;
                            }
                        }
                        index += 1;
                    }
                    if (findIt) {
                        Logger2.wtf( "debugTest","SelectTelephoneCodeAdapter(getPositionForSection) : index:" + index);
                        return index;
                    } else {
                        return -1;
                    }
                }
                // 什么都没找到
                return -1;
            }
            return index;
        }
        index = this.sectionIndex.get(section);// 取出指定key值的数据在数组中的索引
        return index;
    }

    class TelephoneCodeViewHolder {
        TextView sectionView = null;
        TextView nameView = null;
        TextView codeView = null;

        TelephoneCodeViewHolder(View view) {
            this.nameView = (TextView) view.findViewById(R.id.tv_country_name);
            this.codeView = (TextView) view.findViewById(R.id.tv_tel_code);
            this.sectionView = (TextView) view.findViewById(R.id.tv_catalog);
        }

        void bind(int position) {
            PinyinSortKey item = items.get(position);

            // With group A on rows 0 to 2 and group C on rows 3 and 4, only rows 0 and 3 equal
            // their section start and show a header; the other rows hide it.
            int section = getSectionForPosition(position);
            int requiredPosition = getPositionForSection(section);

            if (position == requiredPosition) {
                this.sectionView.setVisibility(View.VISIBLE);
                this.sectionView.setText(String.valueOf(item.getInitial()));
            } else {
                this.sectionView.setVisibility(View.GONE);
            }

            this.nameView.setText(item.getSourceText());
            this.codeView.setText(item.getDisplayText());
        }
    }

    /**
     * 将数据源按首字母分组并在组内排序，同时记录每个字母在列表中的起始索引
     *
     * @param itemArray 要转换的数组列表
     */
    public ArrayList<Character> updateItems(ArrayList<PinyinSortKey> itemArray) {
        // The lists are reused across calls; items is emptied before refilling, so each update
        // fully replaces the old rows.
        if (this.items == null) {
            this.items = new ArrayList<PinyinSortKey>();
        } else {
            this.items.clear();
        }

        if (this.sectionIndex == null) {
            this.sectionIndex = new HashList<Integer, Integer>();
        } else {
            this.sectionIndex.clear();
            this.sectionIndex.append((int) '#', 0);
        }

        ArrayList<Character> sections = new ArrayList<Character>();

        if (itemArray != null) {
            ConcurrentObjectList<SectionBucket> buckets = new ConcurrentObjectList<SectionBucket>();
            int index = 0;
            // Bucket 0 is '#' and buckets 1 to 26 are A to Z, 27 buckets in all.
            while (index <= 26) {// 加26，用于包含#号
                SectionBucket bucket = new SectionBucket("#ABCDEFGHIJKLMNOPQRSTUVWXYZ".charAt(index), index);
                buckets.add(bucket);
                index += 1;
            }

            int size = itemArray.size();
            for (index = 0; index < size; index += 1) {
                PinyinSortKey item = itemArray.get(index);
                int initial = item.getInitial(); // 首字母的码值
                SectionBucket targetBucket = null;
                // Initial 'C' (67) goes to bucket 67 - 65 + 1 = 3; any initial outside A to Z goes
                // to the '#' bucket.
                if ((65 <= initial) && (initial <= 90)) {// 65是大写字母A的码值，90是大写字母Z的码值
                    targetBucket = buckets.get(initial - 65 + 1);// 写入相应分组
                } else {
                    targetBucket = buckets.get(0);
                }
                targetBucket.addItem(item);
            }

            index = 0;
            int indexPosition = 0;
            while (index <= 26) {// 加26，用于包含#号
                SectionBucket bucket = buckets.get(index);
                // Each bucket is sorted before it is copied, so items ends up ordered by bucket
                // and then by source text within each bucket.
                bucket.sortItems();
                ArrayList<PinyinSortKey> bucketItems = bucket.list;
                if (bucketItems != null) {
                    int sectionItemCount = bucketItems.size();
                    if (sectionItemCount > 0) {
                        // Only non-empty buckets add their letter to the returned list.
                        sections.add(bucket.letter);
                        int tempCount = 0;
                        while (true) {
                            if (tempCount >= sectionItemCount) {
                                break;
                            }
                            this.items.add(bucketItems.get(tempCount));
                            tempCount += 1;
                        }
                    }
                }

                // 加入只有标题，而没有条目数据的节点
                this.sectionIndex.append((int) bucket.letter, indexPosition);
                if (bucketItems != null) {
                    indexPosition += bucketItems.size();
                }

                index += 1;
            }
        }
        return sections;
    }

    /* 按首字母归类的条目分组 */
    @SuppressWarnings("rawtypes")
    private class SectionBucket {
        char letter;
        int index = -1;
        ArrayList<PinyinSortKey> list = null;
        SectionBucket(char letter, int index) {
            this.letter = letter;
            this.index = index;
        }

        /**
         * The list is created on the first add, so an empty bucket keeps list null, which
         * updateItems checks for.
         */
        void addItem(PinyinSortKey item) {
            if (this.list == null) {
                this.list = new ArrayList<PinyinSortKey>();
            }
            this.list.add(item);
        }

        @SuppressWarnings("unchecked")
        void sortItems() {
            if (this.list != null) {
                // The raw Comparator casts both arguments, so the bucket must hold only
                // PinyinSortKey values, which the parameter type of addItem ensures.
                Collections.sort(list, new Comparator() {

                    @Override
                    public int compare(Object o1, Object o2) {
                        return this.compareKeys((PinyinSortKey) o1, (PinyinSortKey) o2);
                    }


                    public int compareKeys(PinyinSortKey key1, PinyinSortKey key2) {
                        // 按名字排序
                        return FriendEntry.compareByGbk(key1.getSourceText(), key2.getSourceText());
                    }
                });
            }
        }
    }
}
