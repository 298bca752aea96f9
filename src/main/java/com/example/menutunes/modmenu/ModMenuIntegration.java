/*
 * Builds a Mod Menu settings screen for MenuTunes that lists built-in, resource pack and custom
 * tracks in one scrollable list with play, toggle and delete actions. ModMenuIntegration hands Mod
 * Menu a factory that constructs ConfigScreen with the parent screen. The widgets are created in
 * the init override and recreated by rebuild(). Track rows, the scrollbar, the status toast and
 * the now-playing bar are drawn each frame straight from config and MusicPicker, so most edits
 * show without re-creating widgets. Mouse handling lets the widgets act first, then maps the
 * pointer to the Next label, the scrollbar strip or a row index derived from scroll and ROW.
 */
package com.example.menutunes.modmenu;

import com.example.menutunes.BuiltinTracks;
import com.example.menutunes.FileMusicPlayer;
import com.example.menutunes.MusicPicker;
import com.example.menutunes.ResourcePackTrackSync;
import com.example.menutunes.config.MenuTunesConfig;
import com.terraformersmc.modmenu.api.ConfigScreenFactory;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.awt.FileDialog;
import java.awt.Frame;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1074;
import net.minecraft.class_11909;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_342;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_5676;

/**
 * MenuTunes Config Screen
 *
 * A scrollable track browser with inline toggles, preview, and custom track management.
 * Each track row shows: disc icon + play arrow (on hover) + name + author
 * Built-in and custom tracks are shown in a unified list.
 * A "+" toggle at the bottom reveals the custom track add form.
 */
@Environment(EnvType.CLIENT)
public class ModMenuIntegration implements ModMenuApi {

    @Override
    public ConfigScreenFactory<?> getModConfigScreenFactory() {
        // The constructor reference matches the factory's single-argument shape: Mod Menu passes
        // the current screen, and the new screen keeps it as parent.
        return ConfigScreen::new;
    }

    @Environment(EnvType.CLIENT)
    public static class ConfigScreen extends class_437 {
        /**
         * Screen that method_25419 returns to when the settings screen closes.
         */
        private final class_437 parent;
        private final MenuTunesConfig config;

        // Layout — Song List style
        static final int ROW = 20;      // track row height
        /**
         * The list's top edge. Rows are placed and hit-tested from it, so it must stay in step
         * with the controls drawn above it (y 6 to 46).
         */
        static final int TOP = 56;      // track list starts below controls
        static final int SD = 16;        // side padding
        static final int NP = 26;        // now-playing bar height

        // Colors
        static final int PANEL = 0xAA1A1A2E;  // panel
        static final int ACCENT = 0xFFEC4141;  // accent
        static final int GOLD = 0xFFFFD700;    // gold
        static final int WHITE = 0xFFFFFFFF;
        static final int GRAY = 0xFF666666;
        static final int HOVER = 0x33252545;   // hover tint
        static final int BG = 0x66000000;      // list background
        static final int PGBG = 0x442A2A3E;    // progress bar background

        // State
        int scroll, maxScroll, listEnd;
        boolean dragBar;
        double dragY;
        int dragScroll;
        /**
         * Set to 10 by rebuild() and decremented once per upd(), which runs on every render. Row
         * clicks are swallowed while it is positive.
         */
        int rebuildTick; // frames to ignore clicks after a rebuild
        // Next button bounds in NowPlaying bar
        int nextX, nextY, nextW, nextH;

        // Status
        String stMsg = "";
        /**
         * Epoch milliseconds after which renderSt stops drawing stMsg; st() sets it 2500 ms ahead.
         */
        long stUntil;

        // Custom track form (toggled by + button)
        class_342 inpId, inpName, inpGap;
        /**
         * Whether the custom-track form is shown. It survives rebuild() because init reads it to
         * decide whether to create the form and shift bottomBarY.
         */
        boolean showC;

        // Cached ordered list of all track IDs (built-in first, then resource pack tracks)
        final List<String> allIds;

        /**
         * btnY sits 24 px above the screen bottom. bottomBarY equals it, or 24 px less when the
         * form is open, and upd() derives listEnd from it.
         */
        int btnY;        // Y position for bottom buttons
        int bottomBarY;  // Custom bar Y (only visible when showC)

        /**
         * allIds is filled once here and is never changed by rebuild(), so row indexes stay stable
         * for the life of this screen.
         */
        public ConfigScreen(class_437 p) {
            super(class_2561.method_43470("MenuTunes"));
            this.parent = p;
            this.config = MenuTunesConfig.getInstance();
            // Sync runs before getDynamicTrackIds so the resource pack ids appended below reflect
            // the current packs.
            ResourcePackTrackSync.ensureSynced();
            this.allIds = new ArrayList<>();
            for (BuiltinTracks.TrackInfo t : BuiltinTracks.ALL_TRACKS) allIds.add(t.id);
            allIds.addAll(ResourcePackTrackSync.getDynamicTrackIds(config));
        }

        // ========== i18n helpers ==========
        static String tr(String key) { return class_1074.method_4662(key, ""); }
        static class_2561 ct(String key) { return class_2561.method_43471(key); }
        static class_2561 lt(String s) { return class_2561.method_43470(s); }

        // ========== Init ==========
        @Override
        protected void method_25426() {
            super.method_25426();
            // cx centres the top controls. rr is the right edge of the content area, SD pixels in
            // from the screen edge.
            int cx = this.field_22789 / 2;
            int rr = this.field_22789 - SD;

            // === Row 1: Enabled toggle | Play Mode ===
            btnY = this.field_22790 - 24;
            // The callback changes its own label, because the label text is fixed when the button
            // is built.
            addBtn(class_4185.method_46430(lt(config.enabled ? "ON" : "OFF"), b -> {
                config.enabled = !config.enabled;
                b.method_25355(lt(config.enabled ? "ON" : "OFF"));
                config.save();
            }).method_46434(cx - 44, 6, 88, 16).method_46431());

            // Play Mode cycle button
            addBtn(class_5676.method_32606(mode -> lt(switch (mode) {
                case RANDOM -> tr("menutunes.mode.random");
                case SEQUENTIAL -> tr("menutunes.mode.sequential");
                case SINGLE -> tr("menutunes.mode.single");
            }), config.playMode)
                .method_32624(MenuTunesConfig.PlayMode.values())
                .method_32617(cx - 52, 26, 104, 16, ct("menutunes.mode"), (button, value) -> {
                    // Both pickers are reset so the new mode starts from fresh state. The
                    // method_4859 call mirrors the one in playNow before the skip to the next
                    // track.
                    config.playMode = value;
                    MusicPicker.resetShuffleBag();
                    MusicPicker.resetSequential();
                    if (this.field_22787 != null) this.field_22787.method_1538().method_4859();
                    MusicPicker.skipToNext(config); // Immediately switch tracks in the new mode
                    config.save();
                }));

            // === Gap input ===
            inpGap = new class_342(this.field_22793, cx + 90, 27, 28, 14, ct("menutunes.gap"));
            inpGap.method_47404(lt("s"));
            inpGap.method_1852(String.valueOf(config.gapSec));
            inpGap.method_1863(t -> {
                // Only whole numbers from 1 to 600 are stored, and each valid edit saves at once.
                // Typing "45" sets gapSec to 45, while "0", "700" or "abc" leave the last valid
                // value in place.
                try { int g = Integer.parseInt(t.trim()); if (g >= 1 && g <= 600) { config.gapSec = g; config.save(); } } catch (Exception ignored) {}
            });
            this.method_37063(inpGap);

            // === Row 3: All / None / Reset (quick actions) ===
            addBtn(class_4185.method_46430(ct("menutunes.all"), b -> {
                // Enables only the ids in allIds, so custom tracks are not included. "None" below
                // clears custom tracks as well. Resource pack tracks are opted in alongside.
                config.enabledTracks = new ArrayList<>(allIds);
                config.extraResourceTrackIds = new ArrayList<>(ResourcePackTrackSync.getDynamicTrackIds(config));
                config.save();
            }).method_46434(SD, btnY, 40, 16).method_46431());

            // No rebuild is needed here because renderRows reads enabledTracks every frame.
            addBtn(class_4185.method_46430(ct("menutunes.none"), b -> {
                config.enabledTracks = new ArrayList<>();
                config.extraResourceTrackIds.clear();
                config.save();
            }).method_46434(SD + 44, btnY, 40, 16).method_46431());

            // Reset to defaults
            addBtn(class_4185.method_46430(ct("menutunes.reset"), b -> {
                // Reset calls rebuild() afterwards because the ON/OFF label, the mode button and
                // the gap field hold values captured when they were built.
                config.enabled = true;
                config.playMode = MenuTunesConfig.PlayMode.RANDOM;
                config.volume = 80;
                config.gapSec = 30;
                config.enabledTracks = new ArrayList<>(BuiltinTracks.getDefaultEnabled());
                config.customTracks = new ArrayList<>();
                config.save();
                rebuild();
            }).method_46434(104, btnY, 56, 16).method_46431());

            // Toggle custom track form panel (+ button)
            int doneW = 48;
            int doneX = rr - doneW;
            // Fixed x positions: the quick buttons take 16 to 160, the toggle sits at 164 to 184,
            // and the form starts at 168 above them.
            int toggleX = 164;

            // The label comes from showC as it stands during init, so the rebuild() in the
            // callback is what changes the glyph.
            addBtn(class_4185.method_46430(lt(showC ? "\u25BC" : "\uFF0B"), b -> {
                showC = !showC;
                rebuild();
            }).method_46434(toggleX, btnY, 20, 16).method_46431());

            // Custom song entry form
            bottomBarY = btnY;
            if (showC) {
                // fw is the space between x 192 and the Done button. On a 427 px wide screen,
                // doneX is 363 and fw is 171, so iw = 171*38/100 = 64 and nw = 58; once fw exceeds
                // 250 the widths are fixed at 100 and 90.
                int fw = doneX - 188 - 4;
                int iw = fw > 250 ? 100 : fw * 38 / 100;
                int nw = fw > 250 ? 90 : fw * 34 / 100;
                bottomBarY = btnY - 24;
                int formY = bottomBarY + 5;
                // The form row is lifted 24 px above the bottom buttons, and upd() shortens the
                // list by the same amount through bottomBarY.
                inpId = new class_342(this.field_22793, 168, formY + 1, iw, 14, ct("menutunes.sound_id"));
                inpId.method_47404(ct("menutunes.hint_sound_id"));
                this.method_37063(inpId);
                inpName = new class_342(this.field_22793, 172 + iw, formY + 1, nw, 14, ct("menutunes.display_name"));
                inpName.method_47404(ct("menutunes.hint_name"));
                this.method_37063(inpName);
                // Browse .ogg file button
                int bx = 176 + iw + nw;
                // The browse button sits 4 px after the name field, and the Add button starts 22
                // px further on.
                addBtn(class_4185.method_46430(lt("\uD83D\uDCC1"), b -> browseOgg()).method_46434(bx, formY, 18, 16).method_46431());
                addBtn(class_4185.method_46430(ct("menutunes.add_custom"), b -> {
                    String id = inpId.method_1882().trim();
                    String nm = inpName.method_1882().trim();
                    // Both fields must be non-empty and method_12829 must return non-null for the
                    // id; otherwise the click does nothing and gives no message.
                    if (!id.isEmpty() && !nm.isEmpty() && class_2960.method_12829(id) != null) {
                        config.customTracks.add(new MenuTunesConfig.CustomTrack(id, nm));
                        // The contains check keeps enabledTracks free of a second copy of the same
                        // id.
                        if (!config.enabledTracks.contains(id)) config.enabledTracks.add(id);
                        config.save();
                        inpId.method_1852(""); inpName.method_1852("");
                        st("Added: " + nm);
                        rebuild();
                    }
                }).method_46434(bx + 22, formY, 32, 16).method_46431());
            }

            // === Row 4: Done (right-aligned) ===
            addBtn(class_4185.method_46430(ct("menutunes.done"), b -> this.method_25419())
                .method_46434(doneX, btnY, doneW, 16).method_46431());

            // Computes listEnd and clamps scroll against the new layout before the first frame.
            upd();
        }

        void addBtn(class_339 w) { this.method_37063(w); }

        // ========== File browser ==========
        void browseOgg() {
            // Everything in the lambda runs on the new thread, so the dialog's wait does not hold
            // up drawing.
            runAwt(() -> {
                FileDialog fd = new FileDialog((Frame) null, tr("menutunes.select_ogg"), FileDialog.LOAD);
                fd.setFilenameFilter((dir, name) -> name.toLowerCase().endsWith(".ogg"));
                fd.setVisible(true);
                String file = fd.getFile();
                String dir = fd.getDirectory();
                // A cancelled dialog leaves the file or directory null, and the method then
                // returns without copying or changing the config.
                if (file == null || dir == null) return;
                try {
                    Path src = Path.of(dir, file);
                    Path destDir = FabricLoader.getInstance().getConfigDir()
                        .resolve("menutunes").resolve("sounds");
                    Files.createDirectories(destDir);
                    // Each character outside letters, digits, dot, underscore and hyphen becomes
                    // "_", then the name is lowercased. For example, "Night Theme.ogg" becomes
                    // "night_theme.ogg".
                    String safeName = file.replaceAll("[^a-zA-Z0-9._-]", "_").toLowerCase();
                    Path dest = destDir.resolve(safeName);
                    Files.copy(src, dest, StandardCopyOption.REPLACE_EXISTING);
                    // For the example above this yields id "menutunes:custom_night_theme" and
                    // display name "Night Theme". Because REPLACE_EXISTING is used, picking a file
                    // with the same safe name overwrites the earlier copy.
                    String trackId = "menutunes:custom_" + safeName.replace(".ogg", "");
                    String displayName = file.replace(".ogg", "").replace("_", " ");
                    MenuTunesConfig.CustomTrack track = new MenuTunesConfig.CustomTrack(trackId, displayName, dest.toAbsolutePath().toString());
                    // Config changes are posted to field_22787 so the custom list is modified on
                    // the game thread and not on the dialog thread.
                    this.field_22787.execute(() -> {
                        config.customTracks.add(track);
                        if (!config.enabledTracks.contains(trackId)) config.enabledTracks.add(trackId);
                        config.save();
                        st("Added OGG: " + displayName);
                    });
                } catch (Exception ex) { st("Failed: " + ex.getMessage()); }
            });
        }

        /**
         * The file dialog blocks until it is closed, so it runs on its own thread instead of the
         * render thread. Its result is handed back to the game thread, and reaches the list
         * without a rebuild, because renderRows reads config.customTracks every frame.
         */
        void runAwt(Runnable r) { new Thread(r).start(); }

        // ========== Rebuild ==========
        void rebuild() { this.method_37067(); this.method_25426(); rebuildTick = 10; }

        // ========== Compute ==========
        void upd() {
            // Runs at the end of init and at the start of each render, so the click guard counts
            // frames.
            if (rebuildTick > 0) rebuildTick--;
            // Leaves 26 px for the now-playing bar plus 6 px of spacing. With a 240 px screen and
            // the form closed, bottomBarY is 216 and listEnd is 184.
            listEnd = bottomBarY - 26 - 6;
            int total = allIds.size() + config.customTracks.size();
            int listH = listEnd - TOP;
            // Continuing that example, the list is 128 px high, so 30 rows (600 px) give maxScroll
            // = 472; a list that fits gives 0.
            maxScroll = Math.max(0, total * ROW - listH);
            // Re-clamping every frame pulls scroll back in range when rows are deleted or the form
            // opens.
            scroll = Math.max(0, Math.min(scroll, maxScroll));
        }

        // ========== Track / song name ==========
        void playNow(String tid) {
            // Make sure the track is enabled
            if (!config.enabledTracks.contains(tid)) {
                // A track played from the list is enabled first. A resource pack track is also
                // recorded in extraResourceTrackIds, as the row toggle does.
                config.enabledTracks.add(tid);
                if (ResourcePackTrackSync.containsTrackId(config, tid) && !config.extraResourceTrackIds.contains(tid))
                    config.extraResourceTrackIds.add(tid);
            }
            // selectedTrack is set and saved before playback is requested, so the picker can read
            // the choice when it acts on the request.
            config.selectedTrack = tid;
            config.save();
            // The file-based player is stopped before the immediate-play request so two tracks do
            // not overlap.
            FileMusicPlayer.stop();
            if (this.field_22787 != null) {
                this.field_22787.method_1538().method_4859();
            }
            MusicPicker.requestImmediatePlay();
            st("Now playing: " + nm(tid));
        }

        /**
         * Name lookup order is built-in catalogue, resource pack name, custom track, and finally
         * the raw id.
         */
        String nm(String id) {
            BuiltinTracks.TrackInfo ti = BuiltinTracks.findById(id);
            if (ti != null) return ti.displayName;
            String rp = ResourcePackTrackSync.getTrackDisplayName(config, id);
            if (rp != null) return rp;
            for (MenuTunesConfig.CustomTrack ct : config.customTracks)
                if (ct.id.equals(id)) return ct.displayName;
            return id;
        }

        /**
         * Differs from nm only in the resource pack step, which uses getActiveDisplayName in place
         * of getTrackDisplayName.
         */
        String npName(String id) {
            // Prefer the resource pack's active display name during playback
            BuiltinTracks.TrackInfo ti = BuiltinTracks.findById(id);
            if (ti != null) return ti.displayName;
            String active = ResourcePackTrackSync.getActiveDisplayName(config, id);
            if (active != null) return active;
            for (MenuTunesConfig.CustomTrack ct : config.customTracks)
                if (ct.id.equals(id)) return ct.displayName;
            return id;
        }

        // ========== Draw ==========
        void drawDisc(class_332 ctx, int x, int y, class_1792 item) {
            ctx.method_51427(new class_1799(item), x, y);
        }

        /** Pick a disc item based on the version named in the track's author field. */
        private static class_1792 discItem(BuiltinTracks.TrackInfo ti) {
            // Rows without a built-in entry get the fallback disc item.
            if (ti == null) return class_1802.field_8144;
            String author = ti.author;
            // The first substring match wins, so "1.21.6" must be tested before "1.21". The
            // general "1.0" check stays last.
            if (author.contains("26.2")) return class_1802.field_51629;
            if (author.contains("1.21.6")) return class_1802.field_51630;
            if (author.contains("1.21")) return class_1802.field_51628;
            if (author.contains("1.20")) return class_1802.field_44705;
            if (author.contains("1.19")) return class_1802.field_38973;
            if (author.contains("1.18")) return class_1802.field_35358;
            if (author.contains("1.16")) return class_1802.field_23984;
            if (author.contains("1.13")) return class_1802.field_8355;
            if (author.contains("1.0")) return class_1802.field_8623;
            // Fallback: generic disc
            return class_1802.field_8144;
        }

        /**
         * A new message replaces any current one and restarts the 2.5 second window.
         */
        void st(String m) { stMsg = m; stUntil = System.currentTimeMillis() + 2500; }

        // ===================================================================
        @Override
        public void method_25394(class_332 ctx, int mx, int my, float delta) {
            // Layout is recomputed before drawing so listEnd and scroll are current for this
            // frame.
            upd();
            int rr = this.field_22789 - SD, cx = this.field_22789 / 2;

            // Widgets and background are drawn first, so the panels and text below paint over
            // them.
            super.method_25394(ctx, mx, my, delta);

            // === Controls (top bar) ===
            ctx.method_27535(field_22793, ct("menutunes.enabled"), cx - 78, 11, WHITE);
            ctx.method_27535(field_22793, ct("menutunes.mode"), cx - 84, 31, WHITE);

            // === Track table header ===
            int total = allIds.size() + config.customTracks.size();
            // The count includes custom tracks, and it matches the row count used for scrolling
            // and click bounds.
            ctx.method_27535(field_22793, lt(tr("menutunes.tracks") + " (" + total + ")"), SD + 2, 46, GRAY);

            // === Panel backgrounds ===
            // List panel
            ctx.method_25294(SD - 1, 55, rr + 1, listEnd + 1, PANEL);
            // Gap label
            ctx.method_27535(field_22793, ct("menutunes.gap"), cx + 90 - field_22793.method_27525(ct("menutunes.gap")) - 4, 31, GRAY);

            // Track list panel + clip
            ctx.method_25294(SD, TOP, rr, listEnd, BG);
            // Drawing is limited to the list rectangle until the matching call after renderRows,
            // so rows scrolled partly out of view are cut off.
            ctx.method_44379(SD, TOP, rr, listEnd);

            // === Render track rows ===
            renderRows(ctx, mx, my);

            ctx.method_44380();

            // === Scrollbar ===
            if (maxScroll > 0) {
                int lh = listEnd - TOP;
                // The thumb height is proportional to the visible share with a 20 px minimum. With
                // lh 200 and maxScroll 300, that is 200/500*200 = 80.
                int th = Math.max(20, (int)((float)lh / (maxScroll + lh) * lh));
                // The thumb travels lh - th pixels. In the same example, scroll 150 puts it 0.5 *
                // 120 = 60 px below TOP.
                int ty = TOP + (int)((float)scroll / maxScroll * (lh - th));
                ctx.method_25294(rr - 8, TOP, rr - 2, listEnd, PGBG);
                ctx.method_25294(rr - 8, ty, rr - 2, ty + th, ACCENT);
            }

            // Status toast
            renderSt(ctx);

            // === NowPlaying bar ===
            renderNP(ctx, mx, my);
        }

        // ===================================================================
        // Song List Rows
        // ===================================================================
        void renderRows(class_332 ctx, int mx, int my) {
            // Row positions start at TOP shifted up by scroll, and each row is ROW pixels tall.
            int y = TOP - scroll;

            // Built-in tracks
            for (int i = 0; i < allIds.size(); i++) {
                String id = allIds.get(i);
                int ry = y + i * ROW;
                boolean on = config.enabledTracks.contains(id);
                // The hover zone ends 12 px short of the right edge, leaving the scrollbar strip
                // out.
                boolean hov = mx > SD && mx < field_22789 - SD - 12 && my > ry && my < ry + ROW;
                if (hov) ctx.method_25294(SD, ry, field_22789 - SD - 12, ry + ROW, HOVER);

                BuiltinTracks.TrackInfo t = BuiltinTracks.findById(id);
                // String.valueOf turns a null pick into "null", so no row is highlighted when
                // nothing is picked.
                boolean cur = Objects.equals(id, String.valueOf(MusicPicker.getDisplayPicked()));

                // Disc icon
                drawDisc(ctx, SD, ry + 2, discItem(t));
                // Play button (shown on hover)
                if (hov) ctx.method_27535(field_22793, lt("\u25B6"), SD + 18, ry + 2, 0xFF44FF44);
                // Track name
                String n = nm(id);
                // The text is gold for the current track, white for enabled tracks and gray for
                // disabled ones.
                ctx.method_27535(field_22793, lt(n), SD + 26, ry + 2, cur ? GOLD : (on ? WHITE : GRAY));

                // Right side: Author name
                if (t != null) {
                    ctx.method_27535(field_22793, lt(t.author), field_22789 - SD - 18 - field_22793.method_1727(t.author), ry + 2, GRAY);
                }
            }

            // Custom tracks (below built-in, no section header)
            for (int i = 0; i < config.customTracks.size(); i++) {
                MenuTunesConfig.CustomTrack ct = config.customTracks.get(i);
                // Custom rows continue directly after the last row in allIds.
                int ry = y + allIds.size() * ROW + i * ROW;
                boolean on = config.enabledTracks.contains(ct.id);
                // The hover zone is narrower than for built-in rows so that the × glyph and
                // scrollbar are outside it.
                boolean hov = mx > SD && mx < field_22789 - SD - 24 && my > ry && my < ry + ROW;
                if (hov) ctx.method_25294(SD, ry, field_22789 - SD - 24, ry + ROW, HOVER);

                // A non-empty filePath marks a track added from a copied .ogg file, and it gets a
                // different disc item from sound-id tracks.
                drawDisc(ctx, SD, ry + 2, ct.filePath != null && !ct.filePath.isEmpty() ? class_1802.field_8806 : class_1802.field_8144);
                // Track name
                boolean cur = Objects.equals(ct.id, String.valueOf(MusicPicker.getDisplayPicked()));
                ctx.method_27535(field_22793, lt(ct.displayName), SD + 26, ry + 2, cur ? GOLD : (on ? WHITE : GRAY));

                // Right side: source label + delete button
                String srcLabel = (ct.filePath != null && !ct.filePath.isEmpty()) ? "OGG File" : tr("menutunes.source.custom");
                // The label is right-aligned 40 px from the content edge, to the left of the ×
                // glyph drawn at width - SD - 28.
                ctx.method_27535(field_22793, lt(srcLabel), field_22789 - SD - 40 - field_22793.method_1727(srcLabel), ry + 2, GRAY);
                if (hov) ctx.method_27535(field_22793, lt("\u00D7"), field_22789 - SD - 28, ry + 2, 0xFFFF5555);
            }
        }

        // ===================================================================
        // NowPlaying bar
        // ===================================================================
        void renderNP(class_332 ctx, int mx, int my) {
            // The bar sits 2 px below the list end, inside the 26 px that upd() keeps free.
            int ny = listEnd + 2, rr = field_22789 - SD;
            // NowPlaying background
            ctx.method_25294(SD - 1, ny - 1, rr + 1, ny + NP + 1, PANEL);

            class_2960 displayPicked = MusicPicker.getDisplayPicked();
            if (displayPicked != null) {
                String s = "\u266A " + npName(displayPicked.toString());
                int w = field_22793.method_1727(s);

                int dur = MusicPicker.getDisplayDurationSec();
                // Elapsed time is wall-clock time since the picker's recorded start, not time
                // reported by the audio system.
                long elapsedMs = System.currentTimeMillis() - MusicPicker.getDisplayStartTime();

                // Time text
                int e = (int)(elapsedMs / 1000);
                // Minutes and zero-padded seconds: 125 s elapsed of a 200 s track shows "2:05 /
                // 3:20".
                String t = String.format("%d:%02d / %d:%02d", e / 60, e % 60, dur / 60, dur % 60);
                int tw = field_22793.method_1727(t);

                // Next button
                String nextLabel = tr("menutunes.next");
                int nw = field_22793.method_1727(nextLabel);
                // Next is laid out from the right edge: the time text width, then the label width,
                // with 4 px gaps. The bounds are stored in fields for method_25402 to hit-test.
                nextX = rr - 8 - tw - nw - 4;
                nextY = ny + 1;
                nextW = nw + 4;
                nextH = 12;
                boolean nh = mx >= nextX && mx < nextX + nextW && my >= nextY && my < nextY + nextH;

                // Cap name to leave room for Next + time
                int maxNameW = nextX - SD - 10;
                // An over-long name is trimmed to 8 px under the limit so the added "..." still
                // fits before Next.
                if (w > maxNameW) s = field_22793.method_27523(s, maxNameW - 8) + "...";

                // Track name
                ctx.method_27535(field_22793, lt(s), SD + 4, ny + 2, 0xFF44FF44);
                // Next button (clickable)
                ctx.method_27535(field_22793, lt(nextLabel), nextX + 2, ny + 3, nh ? GOLD : GRAY);
                // Time
                ctx.method_27535(field_22793, lt(t), rr - 4 - tw, ny + 2, WHITE);
                // Progress bar background
                float realProg = Math.min(1.0f, (float) elapsedMs / (dur * 1000));
                // The fill width is clamped to 0 to bw, so a track that runs past its stated
                // duration shows a full bar.
                int bw = rr - SD - 8;
                ctx.method_25294(SD + 4, ny + NP - 6, SD + 4 + bw, ny + NP - 2, PGBG);
                // Progress fill
                ctx.method_25294(SD + 4, ny + NP - 6, SD + 4 + Math.max(0, Math.min(bw, (int)(bw * realProg))), ny + NP - 2, 0xFF44FF44);
            } else {
                // Zeroed bounds disable the Next hit test, which requires nextX > 0.
                nextX = 0; nextY = 0; nextW = 0; nextH = 0;
                ctx.method_27535(field_22793, lt(tr("menutunes.nothing_playing")), SD + 4, ny + 7, GRAY);
            }
        }

        // ===================================================================
        // Status toast
        // ===================================================================
        void renderSt(class_332 ctx) {
            // An empty message or an expired deadline draws nothing.
            if (stMsg.isEmpty() || System.currentTimeMillis() > stUntil) return;
            int cx = this.field_22789 / 2;
            int w = field_22793.method_1727(stMsg);
            // The toast is drawn at the bottom edge of the list, over the last visible row.
            int sy = listEnd - 12;
            ctx.method_25294(cx - w / 2 - 6, sy, cx + w / 2 + 6, sy + 12, 0xCC1A1A2E);
            ctx.method_27535(field_22793, lt(stMsg), cx - w / 2, sy + 2, WHITE);
        }

        // ===================================================================
        // Input Handling
        // ===================================================================
        @Override
        public boolean method_25402(class_11909 ev, boolean dc) {
            // Clicks go to the widgets first. Only if none handles the click are the Next label,
            // scrollbar and rows checked, in that order.
            double mx = ev.comp_4798(), my = ev.comp_4799();
            if (super.method_25402(ev, dc)) return true;

            // Next button in NowPlaying bar
            if (nextX > 0 && mx >= nextX && mx < nextX + nextW && my >= nextY && my < nextY + nextH) {
                // In SINGLE mode, restart the selected track immediately
                if (config.playMode == MenuTunesConfig.PlayMode.SINGLE) {
                    // Single mode restarts the selected track through the same stop-and-request
                    // sequence as playNow. The other modes advance through skipToNext.
                    FileMusicPlayer.stop();
                    if (this.field_22787 != null) this.field_22787.method_1538().method_4859();
                    MusicPicker.requestImmediatePlay();
                } else {
                    FileMusicPlayer.stop();
                    MusicPicker.skipToNext(config);
                }
                return true;
            }

            // Scrollbar drag
            if (maxScroll > 0 && mx > field_22789 - SD - 10 && mx < field_22789 - SD - 2 && my > TOP && my < listEnd) {
                // The hit strip (width - SD - 10 to width - SD - 2) is slightly wider than the
                // drawn track. Drag start values are kept so method_25403 can compute scroll
                // relative to them.
                dragBar = true; dragY = my; dragScroll = scroll; return true;
            }

            // Track list interaction
            if (mx > SD && mx < field_22789 - SD && my > TOP && my < listEnd) {
                // The row index comes from the pointer position plus scroll. For example, my 100
                // with scroll 40 gives (100 - 56 + 40) / 20 = 4, the fifth row.
                int idx = ((int) my - TOP + scroll) / ROW;
                int tot = allIds.size() + config.customTracks.size();
                // Any click inside the list returns true even when it hits no row, so it never
                // reaches later handlers.
                if (idx >= 0 && idx < tot) {
                    // Ignore clicks for a few frames after a rebuild
                    if (rebuildTick > 0) return true;
                    // Play: double-click OR click on disc area (18~34 px from left)
                    // Toggle: single click outside disc area
                    if (idx < allIds.size()) {
                        // For built-in rows, a double click anywhere or a single click on the disc
                        // icon plays the track; other single clicks fall through to the toggle.
                        boolean inDiscArea = !dc && mx > SD + 2 && mx < SD + 18;
                        if (dc || inDiscArea) {
                            playNow(allIds.get(idx));
                            return true;
                        }
                    } else {
                        // Delete click on custom track ×
                        if (mx > field_22789 - SD - 34 && mx < field_22789 - SD - 10) {
                            // The delete strip (width - SD - 34 to width - SD - 10) is only tested
                            // for custom rows. Deleting also removes the id from enabledTracks and
                            // rebuilds.
                            int ci = idx - allIds.size();
                            if (ci < config.customTracks.size()) {
                                String rmId = config.customTracks.get(ci).id;
                                config.customTracks.remove(ci);
                                config.enabledTracks.remove(rmId);
                                config.save();
                                rebuild();
                            }
                            return true;
                        }
                    }
                    // Single click: toggle (skip if double-click)
                    if (!dc) {
                        // The index is mapped back to an id the same way renderRows lays rows out:
                        // built-in ids first, then custom tracks.
                        String id = (idx < allIds.size()) ? allIds.get(idx)
                            : (idx - allIds.size() < config.customTracks.size()) ? config.customTracks.get(idx - allIds.size()).id : null;
                        if (id != null) {
                            // Resource pack ids are mirrored into extraResourceTrackIds on both
                            // enable and disable so the two lists stay in step.
                            boolean isResourceTrack = ResourcePackTrackSync.containsTrackId(config, id);
                            if (config.enabledTracks.contains(id)) {
                                config.enabledTracks.remove(id);
                                if (isResourceTrack) config.extraResourceTrackIds.remove(id);
                            } else {
                                config.enabledTracks.add(id);
                                if (isResourceTrack && !config.extraResourceTrackIds.contains(id))
                                    config.extraResourceTrackIds.add(id);
                            }
                            // SINGLE mode: selecting a track makes it the one to play
                            if (config.playMode == MenuTunesConfig.PlayMode.SINGLE && config.enabledTracks.contains(id)) {
                                // The track becomes the selected one only when this click left it
                                // enabled.
                                config.selectedTrack = id;
                            }
                            config.save();
                        }
                    }
                }
                return true;
            }
            return false;
        }

        @Override
        public boolean method_25406(class_11909 ev) {
            // Releasing the mouse anywhere ends a scrollbar drag.
            dragBar = false;
            return super.method_25406(ev);
        }

        @Override
        public boolean method_25403(class_11909 ev, double dx, double dy) {
            if (dragBar && maxScroll > 0) {
                // Pointer travel is scaled from list height to scroll range. Dragging 32 px over a
                // 128 px list with maxScroll 472 moves scroll by 118.
                scroll = Math.max(0, Math.min(maxScroll, (int)(dragScroll + (ev.comp_4799() - dragY) / (listEnd - TOP) * maxScroll)));
                return true;
            }
            return super.method_25403(ev, dx, dy);
        }

        @Override
        public boolean method_25401(double mx, double my, double horizontal, double vertical) {
            if (mx > SD && mx < field_22789 - SD && my > TOP && my < listEnd) {
                // Each wheel notch scrolls three rows (60 px), and a positive vertical value moves
                // toward the top. The result is clamped to 0 to maxScroll.
                scroll = Math.max(0, Math.min(maxScroll, scroll - (int)(vertical * ROW * 3)));
                return true;
            }
            return super.method_25401(mx, my, horizontal, vertical);
        }

        /**
         * Closing returns to the screen that opened this one. Config changes were saved as they
         * were made.
         */
        public void method_25419() { if (this.field_22787 != null) this.field_22787.method_1507(this.parent); }
        public boolean method_25421() { return false; }
    }
}
