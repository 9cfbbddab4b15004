// Stand-in for the outside library com.cyberlink.beautycircle (the social library): a tab page that lists posts.
package com.cyberlink.beautycircle.controller.fragment;

public class ListPageFragment extends BaseTabFragment {
}
