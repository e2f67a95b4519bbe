/*
 * Common abstract parent of the screen fragments; it adds no members to Fragment.
 */
package com.epson.pulsenseview.view;

import androidx.fragment.app.Fragment;

public abstract class BaseFragment extends Fragment {
}
