// Stand-in for MagicIndicator's IPagerNavigator (net.lucode.hackware.magicindicator.abs): what a
// MagicIndicator shows and forwards the bound pager's events to.
package net.lucode.hackware.magicindicator.abs;

/**
 * MagicIndicator's IPagerNavigator also has onAttachToMagicIndicator, onDetachFromMagicIndicator
 * and notifyDataSetChanged; this stub does not.
 */
public interface IPagerNavigator {
    void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

    void onPageSelected(int position);

    void onPageScrollStateChanged(int state);
}
