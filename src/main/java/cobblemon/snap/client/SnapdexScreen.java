/*
 * Draws a full-screen client screen for the Snapdex, a species grid with tabs, search, sorting,
 * paging, a stats sidebar and a tasks panel. Two extra views, a per-species dex page and a photo
 * gallery, take over the content area while their flags are set. Species come from the Cobblemon
 * species registry through reflection and are merged with the per-player data that
 * ClientPacketHandler has cached. Models are drawn through a Cobblemon helper method found by
 * reflection, and photo textures come from PhotoTextureManager. Each render pass records hover
 * state and button positions that mouseClicked reads afterwards, and gallery loads, deletions and
 * task actions go to the server as packets.
 */
package cobblemon.snap.client;

import cobblemon.snap.CobblemonSnap;
import cobblemon.snap.data.PhotoData;
import cobblemon.snap.network.ClaimTaskRewardPacket;
import cobblemon.snap.network.CollectTaskItemsPacket;
import cobblemon.snap.network.DeletePhotoPacket;
import cobblemon.snap.network.RequestPhotoGalleryPacket;
import cobblemon.snap.network.SnapdexEntryData;
import cobblemon.snap.network.TaskProgressData;
import cobblemon.snap.research.ResearchBonus;
import cobblemon.snap.scoring.ScoreRank;
import cobblemon.snap.tasks.TaskDefinition;
import cobblemon.snap.tasks.TaskReward;
import cobblemon.snap.tasks.TaskTrigger;
import cobblemon.snap.tasks.TaskTriggerType;

import com.cobblemon.mod.common.api.spawning.CobblemonSpawnPools;
import com.cobblemon.mod.common.api.spawning.detail.PokemonSpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import com.cobblemon.mod.common.api.spawning.detail.SpawnPool;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.entity.PoseType;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.joml.Quaternionf;

/**
 * All state lives in instance fields that render, mouseClicked, mouseScrolled and the public
 * update hooks share; render computes hover targets and sidebar button positions that the next
 * click relies on, so input handling assumes at least one frame has been drawn.
 */
public class SnapdexScreen extends Screen {
    /**
     * Holds species names whose silhouette render has already logged a warning; Set.add returns
     * false for a name already present, so each species is warned about at most once for as long
     * as this class stays loaded, across every instance of the screen.
     */
    private static final Set<String> LOGGED_RENDER_FAILURES = Collections.synchronizedSet(new HashSet<>());
    // ==================== LAYOUT CONSTANTS ====================
    private static final int COLS = 7;
    /**
     * COLS times ROWS gives 35 entries per page, the figure applyFiltersAndSort uses to count
     * pages and renderGrid uses to pick the first index of the current page.
     */
    private static final int ROWS = 5;
    /**
     * renderGrid spaces slots with the literal 36, which equals SLOT_SIZE plus SLOT_PADDING, so
     * changing either constant also means changing that literal.
     */
    private static final int SLOT_SIZE = 32;
    private static final int SLOT_PADDING = 4;
    private static final int HEADER_HEIGHT = 50;
    private static final int SIDEBAR_WIDTH = 140;
    private static final int TAB_HEIGHT = 22;
    /**
     * TABLET_BORDER plus TABLET_SCREEN_PADDING is 14 per side, 28 in all; that 28 is the literal
     * subtracted from guiWidth and guiHeight throughout the layout code to get the inner content
     * size.
     */
    private static final int TABLET_BORDER = 8;
    private static final int TABLET_SCREEN_PADDING = 6;
    
    // ==================== COLORS ====================
    // Pokeball theme colors
    private static final int COLOR_POKEBALL_RED = 0xFFEE1515;      // Classic red
    private static final int COLOR_POKEBALL_WHITE = 0xFFF5F5F5;    // Almost white
    private static final int COLOR_POKEBALL_BLACK = 0xFF2A2A2A;    // Dark band
    
    // Tablet frame colors
    private static final int COLOR_TABLET_FRAME = 0xFF8A8A8A;      // Gray metallic frame
    private static final int COLOR_SCREEN_BG = 0xFF1A1A22;         // Very dark screen
    private static final int COLOR_SCREEN_DARK = 0xFF0F0F15;       // Darkest for inner areas
    
    // Interface colors
    private static final int COLOR_SLOT_EMPTY = 0xFF252530;
    /**
     * renderGrid picks a slot colour by priority: photographed beats seen, seen beats empty, and
     * the hover colour replaces any of them when the mouse is over an occupied slot.
     */
    private static final int COLOR_SLOT_SEEN = 0xFF353545;
    private static final int COLOR_SLOT_PHOTOGRAPHED = 0xFF2A4A3A;
    private static final int COLOR_SLOT_HOVER = 0xFF4A4A6A;
    private static final int COLOR_ACCENT = 0xFF5AB9FF;            // Bright blue
    private static final int COLOR_ACCENT_DARK = 0xFF3A7FBF;       // Darker blue
    private static final int COLOR_TEXT = 0xFFFFFFFF;
    private static final int COLOR_TEXT_DIM = 0xFF9999AA;
    private static final int COLOR_SHINY = 0xFFFFD700;
    private static final int COLOR_BORDER = 0xFF3A3A4E;
    private static final int COLOR_SUCCESS = 0xFF4AFF4A;           // Bright green for success
    private static final int COLOR_WARNING = 0xFFFFAA4A;           // Orange for warnings
    private static final int COLOR_TAB_ACTIVE = 0xFF3A3A55;        // Active tab
    private static final int COLOR_TAB_INACTIVE = 0xFF252535;      // Inactive tab dark
    
    // ==================== DATA ====================
    private List<SnapdexEntryData> entries = new ArrayList<>();
    /**
     * Rebuilt by applyFiltersAndSort from entries; renderGrid indexes it by page, so it must be
     * refreshed after any change to tab, search, sort or entries.
     */
    private List<SnapdexEntryData> filteredEntries = new ArrayList<>();
    /**
     * The three counters hold server-supplied totals rather than values counted from entries, so
     * they can disagree with the grid when the species registry and the synced data differ.
     */
    private int totalPhotos = 0;
    private int speciesPhotographed = 0;
    private int speciesSeen = 0;
    
    // Pagination
    private int currentPage = 0;
    /**
     * Never below 1, even for an empty filter result, so the footer reads Page 1 / 1 and the arrow
     * checks stay consistent.
     */
    private int maxPages = 0;
    /**
     * Both task paging values are recalculated from the cached task definitions in
     * renderTasksPanel and handleTaskClick, and mouseScrolled clamps against the value the last
     * frame left here.
     */
    private int tasksPage = 0;
    private int tasksMaxPages = 1;
    
    // Selection
    private SnapdexEntryData hoveredEntry = null;
    private SnapdexEntryData selectedEntry = null;
    
    // Gallery mode
    private boolean inGalleryMode = false;
    private SnapdexEntryData galleryEntry = null;
    private List<PhotoData> galleryPhotos = new ArrayList<>();
    /**
     * Set true only by setGalleryPhotos when the server reply arrives, and cleared by openGallery
     * and by the gallery Back button.
     */
    private boolean galleryPhotosLoaded = false;
    private int galleryPage = 0;
    /**
     * Starts at 0 and gets a real value from setGalleryPhotos or deletePhoto, both of which
     * compute at least 1.
     */
    private int galleryMaxPages = 0;
    /**
     * Recomputed each frame by renderGalleryView; a non-null value shows the photo tooltip only
     * while no photo is selected.
     */
    private PhotoData hoveredPhoto = null;
    /**
     * Toggled by right-clicking a photo; while set, the Delete Photo button is drawn and
     * clickable, and the hint follows the mouse instead of the tooltip.
     */
    private PhotoData selectedPhoto = null;
    /**
     * A left-clicked photo shown full size over the grid area; the next left click anywhere in the
     * gallery clears it.
     */
    private PhotoData expandedPhoto = null;

    // Pokedex detail mode
    private boolean inDexMode = false;
    private SnapdexEntryData dexEntry = null;
    private int dexFormsPage = 0;
    private int dexEvolutionPage = 0;
    private List<DexFormView> dexForms = new ArrayList<>();
    private List<DexEvolutionView> dexEvolutions = new ArrayList<>();
    private DexEvolutionView dexSecondEvolution = null;
    private String dexFirstEvolutionCondition = "";
    private String dexSecondEvolutionCondition = "";
    private List<String> dexResolvedEntries = List.of();
    private List<String> dexWrappedEntryLines = List.of();
    /**
     * A width of -1 never matches a real wrap width, so it forces refreshDexWrappedEntryLines to
     * rebuild the lines on the next draw.
     */
    private int dexWrappedEntryWidth = -1;
    private String dexBiomeDisplayText = "";
    /**
     * Same sentinel role as the wrap width above, for the cached one-line biome summary built by
     * getDexBiomeDisplayText.
     */
    private int dexBiomeDisplayWidth = -1;

    // Layout
    private int guiLeft, guiTop, guiWidth, guiHeight;
    private int sortMode = 0; // 0 = Dex#, 1 = Name, 2 = Score, 3 = Research
    /**
     * Filled with the screen Y of each sort button while renderSidebar draws; values stay 0 until
     * the first frame, and mouseClicked skips any zero entry.
     */
    private final int[] sortBtnYPositions = new int[4]; // Sort button positions for click handling
    private boolean showOnlyPhotographed = false;
    /**
     * Tab index 4 is handled apart from the others: applyFiltersAndSort empties the grid list and
     * drawScreenContent shows the tasks panel in place of the grid and footer.
     */
    private int currentTab = 0; // 0=All, 1=Captured, 2=Missing, 3=Shiny, 4=Tasks
    private String[] tabNames = {"All", "Captured", "Missing", "Shiny", "Tasks"};
    /**
     * Matched as a case-insensitive substring of the species name in applyFiltersAndSort; an empty
     * query skips that filter.
     */
    private String searchQuery = "";
    private boolean searchFocused = false;
    
    // Reflection for 3D rendering
    private static Method drawProfilePokemonMethod = null;
    private static boolean reflectionFailed = false;
    
    // Model states cache for 3D rendering
    private Map<String, FloatingState> pokemonModelStates = new HashMap<>();

    // Species cache for Pokedex numbers
    private Map<String, Object> speciesByName = new HashMap<>();
    /**
     * Static map from a normalized species key to at most four biome labels, highest spawn score
     * first; ensureSpawnBiomeCache fills it once and every screen instance reads it.
     */
    private static final Map<String, List<String>> SPAWN_BIOME_TOP_CACHE = new ConcurrentHashMap<>();
    /**
     * Set true before the cache is built, so a build that throws is not retried and leaves the
     * cache partly filled or empty for the rest of the class's lifetime.
     */
    private static boolean spawnBiomeCacheBuilt = false;

    /**
     * One selectable form for the dex page: its display name and the lowercased aspects passed to
     * the model renderer so the card shows that form.
     */
    private record DexFormView(String formName, Set<String> aspects) {}

    /**
     * One evolution step: the normalized target species, its lowercased result aspects, a readable
     * method name taken from the evolution class, and one descriptive line per requirement.
     */
    private record DexEvolutionView(
            String targetSpecies,
            Set<String> targetAspects,
            String method,
            List<String> requirementLines
    ) {}
    
    /**
     * Runs the reflective lookup on construction so the first render already knows whether 3D
     * models can be drawn.
     */
    public SnapdexScreen() {
        super(Component.literal("Snapdex"));
        initReflection();
    }
    
    /**
     * Scans the declared methods of the Cobblemon GUI utility class for drawProfilePokemon and
     * keeps the first overload whose first parameter is a ResourceLocation; getDeclaredMethods has
     * no defined order, so with several such overloads the choice is not fixed, and
     * buildModelRenderArgs adapts its arguments to whichever parameter count was found.
     */
    private void initReflection() {
        if (drawProfilePokemonMethod == null && !reflectionFailed) {
            try {
                Class<?> utilsClass = Class.forName("com.cobblemon.mod.common.client.gui.PokemonGuiUtilsKt");
                for (Method m : utilsClass.getDeclaredMethods()) {
                    if (m.getName().equals("drawProfilePokemon")) {
                        Class<?>[] params = m.getParameterTypes();
                        // Requiring a ResourceLocation first parameter picks the overload that
                        // takes a species id, matching the fixed six leading arguments built in
                        // buildModelRenderArgs.
                        if (params.length > 0 && params[0] == ResourceLocation.class) {
                            drawProfilePokemonMethod = m;
                            drawProfilePokemonMethod.setAccessible(true);
                            CobblemonSnap.LOGGER.debug("SNAP: Found drawProfilePokemon method with {} params", params.length);
                            break;
                        }
                    }
                }
                // Reached when the class loads but no overload qualifies; marking failure stops
                // later constructors from scanning again.
                if (drawProfilePokemonMethod == null) {
                    CobblemonSnap.LOGGER.warn("SNAP: Could not find drawProfilePokemon method");
                    reflectionFailed = true;
                }
            } catch (Exception e) {
                CobblemonSnap.LOGGER.warn("SNAP: Failed to find drawProfilePokemon via reflection: {}", e.getMessage());
                reflectionFailed = true;
            }
        }
    }
    
    /**
     * Runs each time the screen is initialised, such as after a window resize, so layout, species
     * list and filters are rebuilt from the current caches every time.
     */
    @Override
    protected void init() {
        super.init();
        
        // Fixed inner content size in GUI pixels; every offset elsewhere in the class assumes
        // these numbers.
        int contentWidth = 416;
        int contentHeight = 274;
        
        // Add space for tablet frame
        guiWidth = contentWidth + (TABLET_BORDER + TABLET_SCREEN_PADDING) * 2;
        guiHeight = contentHeight + (TABLET_BORDER + TABLET_SCREEN_PADDING) * 2;
        
        // Center relative to screen
        guiLeft = (this.width - guiWidth) / 2;
        guiTop = (this.height - guiHeight) / 2;
        
        // Load all species and apply data
        loadAllPokemon();
        
        // Update stats
        totalPhotos = ClientPacketHandler.getCachedTotalPhotos();
        speciesPhotographed = ClientPacketHandler.getCachedSpeciesPhotographed();
        speciesSeen = ClientPacketHandler.getCachedSpeciesSeen();
        
        // Recomputes the filtered list and page count so the first frame has something to show.
        applyFiltersAndSort();
    }
    
    /**
     * Load all Pokémon species and merge with captured data
     */
    private void loadAllPokemon() {
        entries.clear();
        speciesByName.clear();
        
        try {
            // Get all species from Cobblemon using reflection
            Class<?> speciesClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            Method getSpeciesMethod = speciesClass.getMethod("getSpecies");
            // INSTANCE is read as a static field because the species registry is exposed as a
            // singleton object.
            Object instance = speciesClass.getField("INSTANCE").get(null);
            Collection<?> allSpecies = (Collection<?>) getSpeciesMethod.invoke(instance);
            
            // Build capture data map
            Map<String, SnapdexEntryData> capturedData = new HashMap<>();
            // Cached entries are indexed by lowercased species so the registry loop can find them
            // with one map lookup per species.
            for (SnapdexEntryData data : ClientPacketHandler.getCachedSnapdex()) {
                // If two cached entries share a lowercased name, put keeps the later one.
                capturedData.put(data.species().toLowerCase(), data);
            }
            
            // A failure for one species is logged and skipped, so one bad entry does not drop the
            // rest of the list.
            for (Object speciesObj : allSpecies) {
                try {
                    Method getNameMethod = speciesObj.getClass().getMethod("getName");
                    String speciesName = (String) getNameMethod.invoke(speciesObj);
                    
                    // Lowercased to match the lookups in getPokedexNumber and buildDexDetails, and
                    // normalized to match the dex text and evolution lookups.
                    speciesByName.put(speciesName.toLowerCase(), speciesObj);
                    speciesByName.put(normalizeSpeciesName(speciesName), speciesObj);
                    
                    // The match is by lowercased name only; a synced name that differs from the
                    // registry name in anything other than case gets a blank entry instead.
                    SnapdexEntryData captured = capturedData.get(speciesName.toLowerCase());
                    
                    // A blank entry has every flag false and every count zero, so it shows as an
                    // empty, unseen slot with a silhouette model.
                    if (captured != null) {
                        // Has data
                        entries.add(captured);
                    } else {
                        // Not captured - create empty entry
                        entries.add(new SnapdexEntryData(
                            speciesName,
                            false, // seen
                            false, // photographed
                            0, // bestScore
                            false, // hasShiny
                            0, // researchLevel
                            0, // totalPhotos
                            List.of(), // discoveredForms
                            List.of(), // capturedBehaviors
                            List.of() // recordedBiomes
                        ));
                    }
                } catch (Exception e) {
                    CobblemonSnap.LOGGER.warn("Failed to process species: {}", e.getMessage());
                }
            }
            
            CobblemonSnap.LOGGER.info("Loaded {} total Pokémon species", entries.size());
            
        } catch (Exception e) {
            // On total failure the grid falls back to only the cached entries, and speciesByName
            // may hold part of the registry or nothing, so dex numbers and dex pages can fall back
            // to their defaults.
            CobblemonSnap.LOGGER.error("Failed to load all Pokémon: {}", e.getMessage());
            // Fallback to cached data only
            entries = new ArrayList<>(ClientPacketHandler.getCachedSnapdex());
        }
    }
    
    /**
     * Update with new data from server
     */
    public void updateData(List<SnapdexEntryData> entries, int totalPhotos, int speciesPhotographed, int speciesSeen) {
        // The grid lists every species; the synced entries, already cached, are merged in again.
        loadAllPokemon();
        // The three totals come from the arguments, while the entry list is rebuilt from the
        // handler cache.
        this.totalPhotos = totalPhotos;
        this.speciesPhotographed = speciesPhotographed;
        this.speciesSeen = speciesSeen;
        applyFiltersAndSort();
    }
    
    /**
     * Works as one pipeline on a fresh copy of entries: tab filter, then search filter, then sort,
     * then page count and page clamp; the tasks tab stops early with an empty list and a single
     * page.
     */
    private void applyFiltersAndSort() {
        filteredEntries = new ArrayList<>(entries);

        // Keeps grid paging at page 0 of 1 on the tasks tab, so the grid footer arrow checks in
        // mouseClicked can never fire there.
        if (currentTab == 4) {
            filteredEntries.clear();
            maxPages = 1;
            currentPage = 0;
            return;
        }
        
        // Apply tab filter
        switch (currentTab) {
            case 1: // Captured
                filteredEntries.removeIf(e -> !e.photographed());
                break;
            case 2: // Missing
                filteredEntries.removeIf(e -> e.photographed());
                break;
            case 3: // Shiny
                filteredEntries.removeIf(e -> !e.hasShiny());
                break;
        }
        
        // Apply search
        if (!searchQuery.isEmpty()) {
            // The query and the species names are both lowercased, so "CHAR" matches "Charmander".
            String query = searchQuery.toLowerCase();
            filteredEntries.removeIf(e -> !e.species().toLowerCase().contains(query));
        }
        
        // Apply sort
        switch (sortMode) {
            case 0: // Pokédex #
                // Calls getPokedexNumber, and with it a reflective lookup, for each comparison;
                // species without a number come back as 9999 and sort to the end, and List.sort is
                // stable, so ties keep registry order.
                filteredEntries.sort(Comparator.comparingInt(a -> getPokedexNumber(a)));
                break;
            case 1: // Name
                // String natural order is case-sensitive, so names starting with an uppercase
                // letter sort before lowercase ones.
                filteredEntries.sort(Comparator.comparing(SnapdexEntryData::species));
                break;
            case 2: // Score
                // The arguments are swapped to sort best score first; the research sort below does
                // the same for research level.
                filteredEntries.sort((a, b) -> Integer.compare(b.bestScore(), a.bestScore()));
                break;
            case 3: // Research Level
                filteredEntries.sort((a, b) -> Integer.compare(b.researchLevel(), a.researchLevel()));
                break;
        }
        
        // Calculate pages
        int entriesPerPage = COLS * ROWS;
        // For 150 matches, 150 / 35 = 4.29 rounds up to 5 pages; an empty result still counts as 1
        // page.
        maxPages = Math.max(1, (int) Math.ceil((double) filteredEntries.size() / entriesPerPage));
        // Pulls the current page back inside the new range, so a page 4 view that shrinks to 2
        // pages shows page index 1.
        currentPage = Math.min(currentPage, Math.max(0, maxPages - 1));
    }
    
    /**
     * Looks the species up under its lowercased name and reads getNationalPokedexNumber
     * reflectively; a missing species or any reflection failure returns 9999.
     */
    private int getPokedexNumber(SnapdexEntryData entry) {
        try {
            Object species = speciesByName.get(entry.species().toLowerCase());
            if (species == null) return 9999;
            
            Method getDexMethod = species.getClass().getMethod("getNationalPokedexNumber");
            return (Integer) getDexMethod.invoke(species);
        } catch (Exception e) {
            return 9999;
        }
    }
    
    /**
     * Draw order matters: the frame first, then the content, whose grid pass also sets
     * hoveredEntry for this frame, then the tooltip last so it lies on top.
     */
    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // Render background
        this.renderBackground(graphics, mouseX, mouseY, partialTick);
        
        // Draw tablet frame
        drawTabletFrame(graphics);
        
        // Content inside the frame
        drawScreenContent(graphics, mouseX, mouseY, partialTick);
        
        // Tooltip
        if (hoveredEntry != null) {
            // Only the grid sets hoveredEntry, and opening the dex or gallery clears it, so no
            // entry tooltip shows in those views.
            renderEntryTooltip(graphics, mouseX, mouseY);
        }
    }
    
    /**
     * Draw the Pokeball-style tablet frame
     */
    private void drawTabletFrame(GuiGraphics graphics) {
        // === OUTER FRAME WITH GRADIENT ===
        int centerY = guiTop + guiHeight / 2;
        
        // Draw top half (Pokeball Red)
        int topHeight = centerY - guiTop;
        // Paints the red top half one pixel row at a time so each row can take its own colour.
        for (int i = 0; i < topHeight; i++) {
            // t runs from 0 at the top to just under 1 at the centre; at t = 0.5 the row colour is
            // red 217 with green and blue at 15.
            float t = (float) i / topHeight;
            int r = (int) (180 + t * 75);
            int g = (int) (0 + t * 30);
            int b = (int) (0 + t * 30);
            int color = 0xFF000000 | (r << 16) | (g << 8) | b;
            graphics.fill(guiLeft, guiTop + i, guiLeft + guiWidth, guiTop + i + 1, color);
        }
        
        // Draw bottom half (Bright Metallic White)
        int bottomHeight = (guiTop + guiHeight) - centerY;
        // The lower half fades from grey 255 at the centre to about 230 at the bottom edge.
        for (int i = 0; i < bottomHeight; i++) {
            float t = (float) i / bottomHeight;
            int v = (int) (255 - t * 25);
            int color = 0xFF000000 | (v << 16) | (v << 8) | v;
            graphics.fill(guiLeft, centerY + i, guiLeft + guiWidth, centerY + i + 1, color);
        }
        
        // === MIDDLE BAND (Sleek Black) ===
        int bandHeight = 6;
        // The band is 6 pixels tall and centred on the split line, covering the seam between the
        // two gradients.
        graphics.fill(guiLeft, centerY - bandHeight / 2, guiLeft + guiWidth, centerY + bandHeight / 2, COLOR_POKEBALL_BLACK);
        
        // === POKEBALL BUTTON ===
        int buttonSize = 16;
        // The button is a 16-pixel square centred horizontally on the frame and vertically on the
        // band.
        int buttonX = guiLeft + guiWidth / 2 - buttonSize / 2;
        int buttonY = centerY - buttonSize / 2;
        
        // Button Glow (Scanner style)
        for (int g = 3; g > 0; g--) {
            // Each pass draws a one-pixel ring g pixels outside the button; alpha is 40 for the
            // outer ring, then 26 and 13 going inward.
            int alpha = (40 * g) / 3;
            int gc = (alpha << 24) | 0x5AB9FF;
            graphics.fill(buttonX - g, buttonY - g, buttonX + buttonSize + g, buttonY - g + 1, gc);
            graphics.fill(buttonX - g, buttonY + buttonSize + g - 1, buttonX + buttonSize + g, buttonY + buttonSize + g, gc);
            graphics.fill(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonSize + g, gc);
            graphics.fill(buttonX + buttonSize + g - 1, buttonY - g, buttonX + buttonSize + g, buttonY + buttonSize + g, gc);
        }
        
        // Button Outer Rim (Black)
        graphics.fill(buttonX, buttonY, buttonX + buttonSize, buttonY + buttonSize, COLOR_POKEBALL_BLACK);
        // Button Chrome Rim
        graphics.fill(buttonX + 2, buttonY + 2, buttonX + buttonSize - 2, buttonY + buttonSize - 2, COLOR_POKEBALL_WHITE);
        // Button Power Core (Dark Scanner Blue)
        graphics.fill(buttonX + 4, buttonY + 4, buttonX + buttonSize - 4, buttonY + buttonSize - 4, COLOR_SCREEN_BG);
        
        // === BEZEL AREA ===
        int screenX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        // These four values give the screen rectangle inside the border and padding, 416 by 274
        // for the default size.
        int screenY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int screenW = guiWidth - (TABLET_BORDER + TABLET_SCREEN_PADDING) * 2;
        int screenH = guiHeight - (TABLET_BORDER + TABLET_SCREEN_PADDING) * 2;
        
        // === BEZEL DETAILS (Diamond & LEDs) ===
        int bezelInset = 3;
        // The inner rectangle sits 3 pixels inside the bezel on every side.
        int ix = screenX + bezelInset;
        int iy = screenY + bezelInset;
        int iw = screenW - bezelInset * 2;
        int ih = screenH - bezelInset * 2;
        
        // Bezel background, then the inner screen
        graphics.fill(screenX, screenY, screenX + screenW, screenY + screenH, COLOR_POKEBALL_BLACK);
        graphics.fill(ix, iy, ix + iw, iy + ih, COLOR_SCREEN_BG);
        
        // Diamond decorative elements (bottom corners)
        int diamondSize = 2;
        
        // Bottom corner diamonds with glow
        drawDiamond(graphics, ix + 8, iy + ih - 8, diamondSize, COLOR_ACCENT);
        // Each solid diamond is then overlaid with a larger translucent diamond of the same colour
        // to fake a glow.
        drawDiamond(graphics, ix + iw - 8, iy + ih - 8, diamondSize, COLOR_ACCENT);
        drawDiamondGlow(graphics, ix + 8, iy + ih - 8, diamondSize + 1, COLOR_ACCENT, 60);
        drawDiamondGlow(graphics, ix + iw - 8, iy + ih - 8, diamondSize + 1, COLOR_ACCENT, 60);
        
        // LED indicators (top corners)
        drawDiamond(graphics, ix + 8, iy + 8, diamondSize, COLOR_ACCENT);
        drawDiamond(graphics, ix + iw - 8, iy + 8, diamondSize, COLOR_SHINY); // Different color
        drawDiamondGlow(graphics, ix + 8, iy + 8, diamondSize + 1, COLOR_ACCENT, 60);
        drawDiamondGlow(graphics, ix + iw - 8, iy + 8, diamondSize + 1, COLOR_SHINY, 60);
    }
    
    /**
     * Builds the diamond from horizontal rows: the first loop draws the upper half with rows
     * widening from 1 to 2*size+1 pixels, the second the lower half narrowing back, so size 2
     * gives row widths 1, 3, 5, 3, 1 and the middle row is drawn twice.
     */
    private void drawDiamond(GuiGraphics graphics, int x, int y, int size, int color) {
        // Simple diamond shape
        for (int i = 0; i <= size; i++) {
            graphics.fill(x - i, y - size + i, x + i + 1, y - size + i + 1, color);
        }
        for (int i = 0; i <= size; i++) {
            graphics.fill(x - i, y + size - i, x + i + 1, y + size - i + 1, color);
        }
    }
    
    /**
     * Draws concentric diamonds from the largest down to the smallest with rising alpha; for size
     * 3 and alpha 60 the layer alphas are 20, 13 and 6 (integer division), so the outer layer is
     * the most opaque.
     */
    private void drawDiamondGlow(GuiGraphics graphics, int x, int y, int size, int color, int alpha) {
        // Glow layers
        for (int g = size; g > 0; g--) {
            int a = alpha * g / size / 3;
            int gc = (color & 0x00FFFFFF) | (a << 24);
            for (int i = 0; i <= g; i++) {
                graphics.fill(x - i, y - g + i, x + i + 1, y - g + i + 1, gc);
            }
            for (int i = 0; i <= g; i++) {
                graphics.fill(x - i, y + g - i, x + i + 1, y + g - i + 1, gc);
            }
        }
    }
    
    /**
     * The content origin is the top-left of the screen area inside the frame; gallery mode wins
     * over dex mode, and only the main view draws tabs, header and sidebar.
     */
    private void drawScreenContent(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        int contentX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int contentY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        
        // The gallery and dex views each draw the whole content area and return, so none of the
        // main-view state, including hoveredEntry, is refreshed while they are open.
        if (inGalleryMode) {
            renderGalleryView(graphics, mouseX, mouseY, partialTick, contentX, contentY);
            return;
        }

        if (inDexMode) {
            renderDexView(graphics, mouseX, mouseY, partialTick, contentX, contentY);
            return;
        }
        
        // Render tabs
        renderTabs(graphics, mouseX, mouseY, contentX, contentY);

        // Everything below is offset by the tabs
        // Render content (header, sidebar, grid)
        renderHeader(graphics, contentX, contentY);
        renderSidebar(graphics, mouseX, mouseY, contentX, contentY);
        // The tasks panel takes the grid's place and needs no footer, because it draws its own
        // paging under the panel.
        if (currentTab == 4) {
            renderTasksPanel(graphics, mouseX, mouseY, contentX, contentY);
        } else {
            renderGrid(graphics, mouseX, mouseY, partialTick, contentX, contentY);
            renderFooter(graphics, mouseX, mouseY, contentX, contentY);
        }
    }
    
    /**
     * Places the title and completion line centred over the part of the content area left of the
     * sidebar, below the tab row.
     */
    private void renderHeader(GuiGraphics graphics, int contentX, int contentY) {
        int headerY = contentY + TAB_HEIGHT + 8;
        
        String title = "SNAPDEX";
        int titleWidth = this.font.width(title);
        // (guiWidth - 28 - SIDEBAR_WIDTH) / 2 is (444 - 28 - 140) / 2 = 138 pixels from the
        // content left, the middle of the grid area, minus half the title width.
        int titleX = contentX + ((guiWidth - 28 - SIDEBAR_WIDTH) / 2) - (titleWidth / 2);
        
        // Gradient title
        drawGradientText(graphics, title, titleX, headerY, true, true);
        
        // Completion percentage over all species
        int totalSpecies = entries.size();
        // Uses the server's photographed count over the locally loaded species count; 30 of 1025
        // species prints "2.9% Complete".
        float percent = totalSpecies > 0 ? (speciesPhotographed * 100f / totalSpecies) : 0;
        String pctText = String.format("%.1f%% Complete", percent);
        
        int pctWidth = this.font.width(pctText);
        graphics.drawString(this.font, pctText, 
            titleX + (titleWidth / 2) - (pctWidth / 2),
            headerY + 10, COLOR_TEXT_DIM, false);
    }
    
    /**
     * Colours each character separately along a gradient and advances by that character's width,
     * so the string spans the same width as a normal drawString call.
     */
    private void drawGradientText(GuiGraphics graphics, String text, int x, int y, boolean isCyanGradient, boolean bright) {
        int charX = x;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Math.max(1, length - 1) keeps the divisor positive for one-character text, where t
            // stays 0.
            float t = (float) i / Math.max(1, text.length() - 1);
            
            // Create gradient
            int r, g, b;
            // The cyan variant moves red from 100 to 80 and green from 160 to 100 with blue fixed;
            // the other moves red up from 80 to 255 and blue down from 255 to 80 with green at
            // 200.
            if (isCyanGradient) {
                r = (int)(100 + t * (-20));
                g = (int)(160 + t * (-60));
                b = 255;
            } else {
                r = (int)(80 + t * 175);
                g = (int)(200 + t * 0);
                b = (int)(255 - t * 175);
            }
            
            // The dimmed variant halves every channel, for example 100, 160, 255 becomes 50, 80,
            // 127.
            if (!bright) {
                r = r / 2;
                g = g / 2;
                b = b / 2;
            }
            
            int color = 0xFF000000 | (r << 16) | (g << 8) | b;
            graphics.drawString(this.font, String.valueOf(c), charX, y, color, false);
            charX += this.font.width(String.valueOf(c));
        }
    }
    
    /**
     * Five 65-pixel tabs with a 3-pixel gap start 10 pixels into the content, so tab i begins at
     * contentX + 10 + 68 * i; mouseClicked repeats this geometry for hit testing.
     */
    private void renderTabs(GuiGraphics graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int tabWidth = 65;
        int tabHeight = TAB_HEIGHT;
        int tabY = contentY;
        int tabX = contentX + 10;
        
        for (int i = 0; i < tabNames.length; i++) {
            // The fifth tab ends at contentX + 10 + 272 + 65 = contentX + 347.
            int x = tabX + i * (tabWidth + 3);
            boolean isActive = (i == currentTab);
            boolean isHovered = mouseX >= x && mouseX < x + tabWidth && mouseY >= tabY && mouseY < tabY + tabHeight;
            
            // Tab background
            int bgColor = isActive ? COLOR_TAB_ACTIVE : COLOR_TAB_INACTIVE;
            if (isHovered && !isActive) bgColor = COLOR_SLOT_HOVER;
            
            graphics.fill(x, tabY, x + tabWidth, tabY + tabHeight, bgColor);
            
            // Active tab border (top)
            if (isActive) {
                graphics.fill(x, tabY, x + tabWidth, tabY + 2, COLOR_ACCENT);
            }
            
            // Tab border
            graphics.renderOutline(x, tabY, tabWidth, tabHeight, COLOR_BORDER);
            
            // Tab text with gradient if active
            String tabName = tabNames[i];
            int textWidth = this.font.width(tabName);
            int textX = x + (tabWidth - textWidth) / 2;
            int textY = tabY + (tabHeight / 2) - 4;
            
            if (isActive || isHovered) {
                // Use gradient for active/hovered tabs
                drawGradientText(graphics, tabName, textX, textY, true, true);
            } else {
                graphics.drawString(this.font, tabName, textX, textY, COLOR_TEXT_DIM, false);
            }
            
            // Counter badge
            int count = getTabCount(i);
            if (count > 0) {
                String countStr = String.valueOf(count);
                int badgeTextWidth = this.font.width(countStr);
                int badgePadX = 3;
                int badgeWidth = Math.max(10, badgeTextWidth + badgePadX * 2);
                int badgeHeight = 7;
                int badgeX = x + tabWidth - badgeWidth - 1;
                int badgeY = tabY + tabHeight - badgeHeight - 1;
                
                // Fill badge background
                graphics.fill(badgeX, badgeY, badgeX + badgeWidth, badgeY + badgeHeight, COLOR_ACCENT_DARK);
                
                // Badge text (scaled down) - Centered
                float textScale = 0.85f;
                // The pose is scaled by 0.85 before drawing, so coordinates are divided by the
                // scale first to land on the intended pixel; a badge text x of 100 becomes 118,
                // which draws at about 100.3.
                int badgeTxtX = Math.round((badgeX + (badgeWidth - badgeTextWidth) / 2) / textScale);
                int badgeTxtY = Math.round((badgeY + (badgeHeight - this.font.lineHeight) / 2 + 2) / textScale);
                
                graphics.pose().pushPose();
                graphics.pose().scale(textScale, textScale, 1f);
                graphics.drawString(this.font, countStr, badgeTxtX, badgeTxtY, COLOR_TEXT, false);
                graphics.pose().popPose();
            }
        }
    }
    
    /**
     * Counts come from the full entry list, not the filtered one, so badges ignore the search box;
     * the tasks tab shows the number of cached task definitions.
     */
    private int getTabCount(int tabIndex) {
        return switch (tabIndex) {
            case 0 -> entries.size(); // All
            case 1 -> (int) entries.stream().filter(SnapdexEntryData::photographed).count(); // Captured
            case 2 -> (int) entries.stream().filter(e -> !e.photographed()).count(); // Missing
            case 3 -> (int) entries.stream().filter(SnapdexEntryData::hasShiny).count(); // Shiny
            case 4 -> ClientPacketHandler.getCachedTaskDefinitions().size(); // Tasks
            default -> 0;
        };
    }
    
    /**
     * Lays out the sidebar top to bottom by moving y down a fixed step after each element; the
     * sort buttons come last, and their Y values are stored for mouseClicked.
     */
    private void renderSidebar(GuiGraphics graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int screenH = guiHeight - 28;
        int sidebarWidth = SIDEBAR_WIDTH;
        // Sidebar on the right of the content area
        int sidebarX = getSidebarX(contentX);
        int sidebarY = getSidebarY(contentY);
        // With the default size this is 274 - 22 - 34 = 218 pixels tall.
        int sidebarHeight = screenH - TAB_HEIGHT - 34;
        
        // Clean sidebar style
        graphics.fill(sidebarX, sidebarY, 
            sidebarX + sidebarWidth, sidebarY + sidebarHeight, COLOR_SCREEN_DARK);
        graphics.fill(sidebarX, sidebarY, sidebarX + sidebarWidth, sidebarY + 1, COLOR_ACCENT);
        graphics.fill(sidebarX, sidebarY + 1, sidebarX + 1, sidebarY + sidebarHeight - 1, COLOR_BORDER);
        graphics.fill(sidebarX + sidebarWidth - 1, sidebarY + 1, sidebarX + sidebarWidth, sidebarY + sidebarHeight - 1, COLOR_BORDER);
        graphics.fill(sidebarX, sidebarY + sidebarHeight - 1, sidebarX + sidebarWidth, sidebarY + sidebarHeight, COLOR_BORDER);
        
        int y = sidebarY + 8;
        int textX = sidebarX + 8;
        
        // Stats section
        graphics.fill(textX - 4, y - 1, textX - 2, y + 8, COLOR_ACCENT);
        graphics.drawString(this.font, "Statistics", textX, y, COLOR_ACCENT, false);
        y += 12;
        
        // Stats - use actual captured data
        drawStatLine(graphics, textX, y, "Photos:", String.valueOf(totalPhotos), COLOR_SUCCESS);
        y += 10;
        
        drawStatLine(graphics, textX, y, "Captured:", String.valueOf(speciesPhotographed), COLOR_SUCCESS);
        y += 10;
        
        int totalSpecies = entries.size(); // Use loaded entries size
        // The remaining figure is the loaded species count minus the server's photographed count.
        int remaining = totalSpecies - speciesPhotographed;
        drawStatLine(graphics, textX, y, "Remaining:", String.valueOf(remaining), COLOR_WARNING);
        y += 14;
        
        // Progress section
        graphics.drawString(this.font, "Completion", textX, y, COLOR_TEXT_DIM, false);
        y += 10;
        
        // Progress bar
        int barWidth = sidebarWidth - 16;
        int barHeight = 10;
        
        graphics.fill(textX, y, textX + barWidth, y + barHeight, COLOR_SLOT_EMPTY);
        
        // Deep shadow
        graphics.fill(textX, y + barHeight - 1, textX + barWidth, y + barHeight, 0x40000000);
        
        // The ratio is taken against loaded species, and an empty species list gives 0 rather than
        // dividing by zero.
        float progress = totalSpecies > 0 ? (float) speciesPhotographed / totalSpecies : 0;
        int fillWidth = (int) (barWidth * progress);
        
        // Color based on progress
        int barColor = progress < 0.33f ? 0xFFFF4444 : progress < 0.66f ? 0xFFFFAA44 : COLOR_SUCCESS;
        // Below one third the bar is red, below two thirds orange, otherwise green; a ratio of 0.5
        // draws orange.
        graphics.fill(textX, y, textX + fillWidth, y + barHeight, barColor);
        
        // Gradient shine
        if (fillWidth > 0) {
            graphics.fill(textX, y, textX + fillWidth, y + 2, 0x40FFFFFF);
        }
        
        graphics.renderOutline(textX, y, barWidth, barHeight, COLOR_BORDER);
        
        // Percentage text
        String pctText = String.format("%.1f%%", progress * 100);
        graphics.drawCenteredString(this.font, pctText, textX + barWidth / 2, y + 1, COLOR_TEXT);
        y += 18;
        
        // === RESEARCH BONUSES SIDEBAR ===
        // Draw elegant separator
        int lineY = y;
        // Alpha swings between 40 and 120 along the line with a sine of the pixel offset, drawing
        // one pixel at a time.
        for (int i = 0; i < barWidth; i++) {
            int alpha = (int)(80 + 40 * Math.sin(i * 0.15));
            int lineColor = 0x3A3A4E | (alpha << 24);
            graphics.fill(textX + i, lineY, textX + i + 1, lineY + 1, lineColor);
        }
        // Center diamond
        int centerX = textX + barWidth / 2;
        drawDiamond(graphics, centerX, lineY, 2, COLOR_ACCENT);
        drawDiamondGlow(graphics, centerX, lineY, 3, COLOR_ACCENT, 60);
        y += 4;
        
        // Research Bonuses Section Header
        graphics.fill(textX - 4, y - 1, textX - 2, y + 8, COLOR_ACCENT);
        graphics.drawString(this.font, "Research Bonuses", textX, y, COLOR_ACCENT, false);
        y += 12;
        
        // Get unlocked research from cache (defined once)
        List<String> unlockedResearch = ClientPacketHandler.getCachedUnlockedResearch();
        
        // Dynamic status line highlighting (find lowest requirement)
        int reqCatch = getBonusNextNeeded(new String[]{"catch_rate_1", "catch_rate_2", "catch_rate_3"}, new int[]{10, 25, 50}, unlockedResearch);
        // Each value is the number of species still needed for that category's next tier, 0 when
        // the next tier's count is reached but not yet unlocked, and Integer.MAX_VALUE when every
        // tier is unlocked.
        int reqShiny = getBonusNextNeeded(new String[]{"shiny_odds_1", "shiny_odds_2", "shiny_odds_3"}, new int[]{15, 35, 75}, unlockedResearch);
        int reqExp = getBonusNextNeeded(new String[]{"exp_boost_1", "exp_boost_2"}, new int[]{55, 90}, unlockedResearch);
        int reqFriend = getBonusNextNeeded(new String[]{"friendship_boost"}, new int[]{65}, unlockedResearch);
        
        // The category with the smallest shortfall gets the highlight, and ties highlight each
        // tied category; for 12 species photographed with catch_rate_1 unlocked the shortfalls are
        // 13, 3, 43 and 53, so Shiny Odds is highlighted.
        int globalLowest = Math.min(Math.min(reqCatch, reqShiny), Math.min(reqExp, reqFriend));
        
        // Catch Rate bonuses - show current and next tier
        renderBonusCategory(graphics, textX, y, "Catch Rate", 
            new String[]{"catch_rate_1", "catch_rate_2", "catch_rate_3"},
            new String[]{"x1.05", "x1.10", "x1.15"}, 
            new String[]{"+5%", "+10%", "+15%"},
            new int[]{10, 25, 50},
            unlockedResearch,
            reqCatch == globalLowest && globalLowest < Integer.MAX_VALUE);
        y += 9;
        
        // Shiny Odds bonuses
        renderBonusCategory(graphics, textX, y, "Shiny Odds",
            new String[]{"shiny_odds_1", "shiny_odds_2", "shiny_odds_3"},
            new String[]{"x1.25", "x1.50", "x2.00"}, 
            new String[]{"+25%", "+50%", "+100%"},
            new int[]{15, 35, 75},
            unlockedResearch,
            reqShiny == globalLowest && globalLowest < Integer.MAX_VALUE);
        y += 9;
        
        // EXP Boost bonuses
        renderBonusCategory(graphics, textX, y, "EXP Bonus",
            new String[]{"exp_boost_1", "exp_boost_2"},
            new String[]{"x1.10", "x1.20"}, 
            new String[]{"+10%", "+20%"},
            new int[]{55, 90},
            unlockedResearch,
            reqExp == globalLowest && globalLowest < Integer.MAX_VALUE);
        y += 9;
        
        // Friendship Boost
        renderBonusCategory(graphics, textX, y, "Friendship",
            new String[]{"friendship_boost"},
            new String[]{"x1.20"}, 
            new String[]{"+20%"},
            new int[]{65},
            unlockedResearch,
            reqFriend == globalLowest && globalLowest < Integer.MAX_VALUE);
        y += 13;
        
        // Sort section - clickable options with color states
        graphics.drawString(this.font, "Sort By", textX, y, COLOR_TEXT_DIM, false);
        y += 10;
        
        String[] sortNames = {"Pokédex #", "Name", "Score", "Research"};
        int btnWidth = sidebarWidth - 16;
        int btnHeight = 10;
        int btnSpacing = 2;
        
        // Each button's top Y is written into sortBtnYPositions as it is drawn, so the click test
        // uses exactly the position of the last frame.
        for (int i = 0; i < sortNames.length; i++) {
            final int btnY = y;
            // mouseClicked pairs these Y values with the same 124-pixel width and 10-pixel height
            // used here.
            sortBtnYPositions[i] = btnY; // Remember position for click handling
            boolean isSelected = (i == sortMode);
            boolean isHovered = mouseX >= textX && mouseX < textX + btnWidth && 
                               mouseY >= btnY && mouseY < btnY + btnHeight;
            
            // Background
            int bgColor = isSelected ? COLOR_TAB_ACTIVE : (isHovered ? COLOR_SLOT_HOVER : COLOR_SCREEN_DARK);
            graphics.fill(textX, y, textX + btnWidth, y + btnHeight, bgColor);
            
            // Border
            int borderColor = isSelected ? COLOR_ACCENT : (isHovered ? COLOR_ACCENT : COLOR_BORDER);
            graphics.renderOutline(textX, y, btnWidth, btnHeight, borderColor);
            
            // Selection indicator
            int textY = y + 1;
            if (isSelected) {
                graphics.drawString(this.font, ">", sidebarX + 1, textY, COLOR_ACCENT, false);
            }
            
            // Text color
            int textColor = isSelected ? COLOR_ACCENT : (isHovered ? COLOR_TEXT : COLOR_TEXT_DIM);
            graphics.drawString(this.font, sortNames[i], textX + 4, textY, textColor, false);
            
            y += btnHeight + btnSpacing;
        }
    }
    
    /**
     * Get the next research milestone requirement
     */
    private int getNextResearchMilestone(int current) {
        // Returns the smallest species requirement among ResearchBonus values that is still above
        // current, or 0 when current has reached every requirement; with requirements 10, 25 and
        // 50 and current 12, the result is 25.
        int lowest = Integer.MAX_VALUE;
        for (ResearchBonus bonus : ResearchBonus.values()) {
            int req = bonus.getRequiredSpecies();
            if (current < req && req < lowest) {
                lowest = req;
            }
        }
        return lowest == Integer.MAX_VALUE ? 0 : lowest;
    }
    
    /**
     * The sidebar's left edge sits 5 pixels in from the content's right edge: contentX + 416 - 140
     * - 5 = contentX + 271.
     */
    private int getSidebarX(int contentX) {
        int screenW = guiWidth - 28;
        // Position Sidebar at the far right with a small margin
        return contentX + screenW - SIDEBAR_WIDTH - 5;
    }

    /**
     * Starts 30 pixels below the tab row, 52 pixels below the content top.
     */
    private int getSidebarY(int contentY) {
        return contentY + TAB_HEIGHT + 30;
    }

    /**
     * Adds up the same fixed vertical steps that renderSidebar uses, then one 9-pixel line for
     * each research group that has at least one unlocked id, including the IV, nature and habitat
     * ids, and a single line when none are unlocked.
     */
    private int getSortOptionsStartY(int contentY) {
        int y = getSidebarY(contentY) + 8;

        // Statistics
        y += 12;
        y += 10;
        y += 10;
        y += 14;
        
        // Completion bar
        y += 10;
        y += 18;

        // Research bonuses header
        y += 12;
        
        List<String> unlocked = ClientPacketHandler.getCachedUnlockedResearch();
        int researchLines = 0;
        
        // A category counts as one line whichever of its tiers is unlocked, so catch_rate_1 alone
        // and all three catch tiers both add 9 pixels.
        if (unlocked.contains("catch_rate_3") || unlocked.contains("catch_rate_2") || unlocked.contains("catch_rate_1")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("shiny_odds_3") || unlocked.contains("shiny_odds_2") || unlocked.contains("shiny_odds_1")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("exp_boost_2") || unlocked.contains("exp_boost_1")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("friendship_boost")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("iv_visibility_2") || unlocked.contains("iv_visibility_1")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("nature_hint")) {
             y += 9; researchLines++;
        }
        if (unlocked.contains("habitat_locator")) {
             y += 9; researchLines++;
        }
        
        // Keeps room for one line when no bonus is unlocked.
        if (researchLines == 0) {
            y += 9; // One line even when nothing is unlocked
        }
        
        y += 12; // spacing before "Sort By"
        y += 10; // "Sort By" label

        return y;
    }
    
    /**
     * Draws the label at x and right-aligns the value so its right edge is at x + 114.
     */
    private void drawStatLine(GuiGraphics graphics, int x, int y, String label, String value, int color) {
        graphics.drawString(this.font, label, x, y, COLOR_TEXT_DIM, false);
        int valueX = x + SIDEBAR_WIDTH - 26 - this.font.width(value);
        graphics.drawString(this.font, value, valueX, y, color, false);
    }
    
    /**
     * Finds the highest unlocked tier by scanning from the last id downward, then reports how many
     * more photographed species the next tier needs; with ids for three tiers, requirements 10, 25
     * and 50, the first two unlocked and 30 species photographed, the result is 50 - 30 = 20.
     */
    private int getBonusNextNeeded(String[] bonusIds, int[] requirements, List<String> unlocked) {
        int currentTier = -1;
        // Scanning from the top means a higher tier counts even if a lower id is missing from the
        // list.
        for (int i = bonusIds.length - 1; i >= 0; i--) {
            if (unlocked.contains(bonusIds[i])) {
                currentTier = i;
                break;
            }
        }
        
        // currentTier is -1 when nothing is unlocked, so the next tier is index 0.
        int nextTier = currentTier + 1;
        if (nextTier < bonusIds.length) {
            int req = requirements[nextTier];
            // A negative shortfall is reported as 0 so a met-but-unclaimed tier still wins the
            // lowest-value comparison.
            int remaining = req - speciesPhotographed;
            return remaining > 0 ? remaining : 0; // 0 means the requirement is already met
        }
        return Integer.MAX_VALUE; // Maxed out
    }

    /**
     * Draws one sidebar line: the label with the multiplier of the highest unlocked tier, or x1.00
     * when none is unlocked, and, if a tier remains, the next tier's bonus right-aligned at x +
     * 124.
     */
    private void renderBonusCategory(GuiGraphics graphics, int x, int y, String label, 
                                     String[] bonusIds, String[] multipliers, String[] nextBonus, int[] requirements, List<String> unlocked, boolean isGlobalLowest) {
        // Determine current tier
        int currentTier = -1;
        for (int i = bonusIds.length - 1; i >= 0; i--) {
            if (unlocked.contains(bonusIds[i])) {
                currentTier = i;
                break;
            }
        }
        
        // Default text color
        int color = COLOR_TEXT_DIM;
        // The closest-goal highlight takes priority over the green unlocked colour, so a category
        // with a tier unlocked can still show yellow.
        if (isGlobalLowest) color = 0xFFFFCC00; // Yellow highlight for closest goal
        else if (currentTier >= 0) color = COLOR_SUCCESS;
        
        // Draw label with current bonus
        String text = label;
        if (currentTier >= 0) {
            text += " " + multipliers[currentTier];
        } else {
            text += " x1.00";
        }
        
        graphics.drawString(this.font, text, x, y, color, false);
        
        // Show next unlock with countdown if not maxed
        int nextTier = currentTier + 1;
        // Nothing is drawn on the right once every tier in the category is unlocked.
        if (nextTier < bonusIds.length) {
            int req = requirements[nextTier];
            int remaining = req - speciesPhotographed;
            String nextText = nextBonus[nextTier];
            // The countdown appears only on the highlighted line and only while the shortfall is
            // positive; with 12 photographed and a next tier at 15, the text reads "+25%(3)".
            if (isGlobalLowest && remaining > 0) {
                nextText += "(" + remaining + ")";
            }
            int nextWidth = this.font.width(nextText);
            int rightMargin = 16;
            graphics.drawString(this.font, nextText, x + SIDEBAR_WIDTH - rightMargin - nextWidth, y, color, false);
        }
    }
    
    /**
     * Draws all 35 slot positions of the current page, empty or not, and records the occupied slot
     * under the mouse as hoveredEntry.
     */
    private void renderGrid(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        hoveredEntry = null;
        
        // Slots start within content area
        int gridStartX = contentX + 10;
        int gridStartY = contentY + HEADER_HEIGHT;
        
        // On page index 2 the first slot shows filtered entry 70.
        int startIndex = currentPage * COLS * ROWS;
        
        for (int row = 0; row < ROWS; row++) {
            for (int col = 0; col < COLS; col++) {
                // Slots fill row by row, so in a 7-column grid the slot at row 1, column 3 shows
                // offset 10 from the page start.
                int slotIndex = startIndex + row * COLS + col;
                
                // Pitch: SLOT_SIZE(32) + PADDING(4) = 36
                int x = gridStartX + col * 36;
                int y = gridStartY + row * 36;
                
                // Slot background
                int slotColor = COLOR_SLOT_EMPTY;
                SnapdexEntryData entry = null;
                
                // Positions past the end of the filtered list stay as empty slots.
                if (slotIndex < filteredEntries.size()) {
                    entry = filteredEntries.get(slotIndex);
                    if (entry.photographed()) {
                        slotColor = COLOR_SLOT_PHOTOGRAPHED;
                    } else if (entry.seen()) {
                        slotColor = COLOR_SLOT_SEEN;
                    }
                }
                
                // Hover check (exactly 32px inside the 36px pitch)
                boolean hovered = mouseX >= x && mouseX < x + SLOT_SIZE &&
                                 mouseY >= y && mouseY < y + SLOT_SIZE;
                
                // Empty slots never become hoveredEntry, so clicks on them fall through to
                // super.mouseClicked.
                if (hovered && entry != null) {
                    slotColor = COLOR_SLOT_HOVER;
                    hoveredEntry = entry;
                }
                
                // Slot rectangle
                graphics.fill(x, y, x + SLOT_SIZE, y + SLOT_SIZE, slotColor);
                
                // Minimalist subtle borders
                graphics.fill(x, y, x + SLOT_SIZE, y + 1, 0x20FFFFFF);
                graphics.fill(x, y + SLOT_SIZE - 1, x + SLOT_SIZE, y + SLOT_SIZE, 0x30000000);
                
                // Glow and top highlight when hovered
                if (hovered && entry != null) {
                    // Subtle glow effect on hover
                    for (int g = 3; g > 0; g--) {
                        // Alpha is 80 for the outermost ring, then 53 and 26 for rings closer to
                        // the slot.
                        int a = (80 * g) / 3;
                        int gc = (a << 24) | 0x5AB9FF;
                        graphics.fill(x - g, y - g, x + SLOT_SIZE + g, y - g + 1, gc);
                        graphics.fill(x - g, y + SLOT_SIZE + g - 1, x + SLOT_SIZE + g, y + SLOT_SIZE + g, gc);
                        graphics.fill(x - g, y - g, x - g + 1, y + SLOT_SIZE + g, gc);
                        graphics.fill(x + SLOT_SIZE + g - 1, y - g, x + SLOT_SIZE + g, y + SLOT_SIZE + g, gc);
                    }
                    
                    graphics.fill(x + 2, y + 1, x + SLOT_SIZE - 2, y + 2, 0x40FFFFFF);
                }
                
                // Slot border
                graphics.renderOutline(x, y, SLOT_SIZE, SLOT_SIZE, hovered ? COLOR_ACCENT : COLOR_BORDER);
                
                // Render Pokemon content
                if (entry != null) {
                    renderSlotContent(graphics, x, y, entry, partialTick);
                }
            }
        }
    }
    
    /**
     * Photographed entries get a pulsing glow, the coloured 3D model, a rank square, a shiny star
     * and five research dots; other entries get a dimmed model and a question mark.
     */
    private void renderSlotContent(GuiGraphics graphics, int x, int y, SnapdexEntryData entry, float partialTick) {
        if (entry.photographed()) {
            // === PHOTOGRAPHED - Full color with glow ===
            
            // Breathing glow effect based on time
            long time = System.currentTimeMillis();
            // The sine of time / 600 ms has a period of about 3.8 seconds and is mapped from -1..1
            // into 0..1.
            float breatheFactor = (float) (Math.sin(time / 600.0) * 0.5 + 0.5); // 0-1 oscillation
            int glowAlpha = (int)(40 + breatheFactor * 60); // Alpha from 40 to 100
            
            // Draw breathing glow effect (outside bounds)
            for (int g = 2; g > 0; g--) {
                // g = 2 gives the full glow alpha and g = 1 half of it, so the outer ring of the
                // two is stronger.
                int alpha = glowAlpha / (3 - g);
                int gc = (alpha << 24) | 0x5AB9FF;
                graphics.fill(x - g, y - g, x + SLOT_SIZE + g, y - g + 1, gc);
                graphics.fill(x - g, y + SLOT_SIZE + g - 1, x + SLOT_SIZE + g, y + SLOT_SIZE + g, gc);
                graphics.fill(x - g, y - g, x - g + 1, y + SLOT_SIZE + g, gc);
                graphics.fill(x + SLOT_SIZE + g - 1, y - g, x + SLOT_SIZE + g, y + SLOT_SIZE + g, gc);
            }
            
            // Render the 3D model
            render3DPokemonModel(graphics, x, y, entry.species(), entry.hasShiny(), partialTick);
            
            // Score indicator - top right corner with rank color
            ScoreRank rank = ScoreRank.fromScore(entry.bestScore());
            // Forces the rank colour opaque, then builds a 25 percent alpha (0x40) version for the
            // square's outer ring.
            int rankColorOpaque = (rank.getColor() | 0xFF000000);
            // Keeping only the RGB bits before adding the new alpha stops the old alpha bits from
            // being combined into it.
            int scoreBgColor = (rankColorOpaque & 0x00FFFFFF) | 0x40000000; // 25% opacity
            int scoreX = x + SLOT_SIZE - 7;
            int scoreY = y;
            graphics.fill(scoreX, scoreY, scoreX + 7, scoreY + 7, scoreBgColor);
            graphics.fill(scoreX + 1, scoreY + 1, scoreX + 6, scoreY + 6, rankColorOpaque);
            
            // Shiny indicator - top left
            if (entry.hasShiny()) {
                graphics.drawString(this.font, "★", x + 2, y + 1, COLOR_SHINY, false);
            }
            
            // Research level dots - bottom of slot
            int dotY = y + SLOT_SIZE - 5;
            // Dots sit at x + 3, 8, 13, 18 and 23; research levels above 5 fill all five.
            for (int i = 0; i < 5; i++) {
                int dotX = x + 3 + i * 5;
                // A research level of 3 fills dots 0, 1 and 2.
                boolean filled = i < entry.researchLevel();
                int dotColor = filled ? COLOR_ACCENT : 0xFF333344;
                
                // Draw dot with subtle glow if filled
                if (filled) {
                    int glowColorDot = 0x605AB9FF;
                    graphics.fill(dotX - 1, dotY - 1, dotX + 4, dotY + 4, glowColorDot);
                }
                graphics.fill(dotX, dotY, dotX + 3, dotY + 3, dotColor);
            }

        } else {
            // === NOT PHOTOGRAPHED - Darker silhouette ===

            // Render as dark silhouette (dim)
            render3DPokemonModelSilhouette(graphics, x, y, entry.species(), partialTick);
            
            // Question mark in top-right
            graphics.drawString(this.font, "?", x + SLOT_SIZE - 7, y + 1, 0xFF666666, false);

        }
    }
    
    /**
     * Render 3D Pokemon model using reflection.
     * Draws the model in full color.
     */
    private void render3DPokemonModel(GuiGraphics graphics, int x, int y, String speciesName, boolean isShiny, float partialTick) {
        // Tracks whether a pose was pushed so the catch block pops only what this method pushed,
        // keeping the shared pose stack balanced when the reflective call throws.
        PoseStack pose = null;
        boolean posePushed = false;
        try {
            String modelName = normalizeSpeciesName(speciesName);
            
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", modelName);
            // The state key is the raw species name plus a shiny suffix, so a normal and a shiny
            // model of one species animate on separate FloatingState objects.
            String stateKey = speciesName + (isShiny ? "_shiny" : "");
            
            // computeIfAbsent keeps one FloatingState per key for the screen's lifetime, so
            // animation carries over between frames instead of restarting.
            FloatingState modelState = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            Set<String> aspects = isShiny ? Set.of("shiny") : Set.of();
            modelState.setCurrentAspects(aspects);
            
            pose = graphics.pose();
            
            if (drawProfilePokemonMethod != null) {
                Quaternionf rotation = new Quaternionf();
                // Tilts the model 13 degrees about X and turns it 35 degrees about Y for a
                // three-quarter view.
                rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                
                // Arguments depend on the overload's parameter count
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                // The argument array depends on which overload initReflection found, and only
                // overloads with more than ten parameters take the tint values given here.
                Object[] args = buildModelRenderArgs(paramCount, speciesId, pose, rotation, modelState, partialTick, 1f, 1f, 1f, 1f);
                
                // The push comes after building the arguments so a failure while building them
                // leaves nothing to pop.
                pose.pushPose();
                posePushed = true;
                // Moves the origin to the slot's horizontal centre 8 pixels below its top and to z
                // = 100 so the model draws in front of the slot fill, then doubles its size.
                pose.translate(x + SLOT_SIZE / 2.0, y + 8.0, 100);
                pose.scale(2.0f, 2.0f, 1.0f);
                drawProfilePokemonMethod.invoke(null, args);
                pose.popPose();
                posePushed = false;
            
            } else {
                // Fallback: just show the initial
                String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
                graphics.drawCenteredString(this.font, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT);
            }
        } catch (Exception e) {
            // An exception thrown by the helper arrives wrapped in InvocationTargetException,
            // still inside the pushed pose; popping here restores the stack before the fallback
            // text is drawn.
            if (posePushed && pose != null) {
                try {
                    pose.popPose();
                } catch (Exception ignored) {
                }
            }
            // Fallback on error
            String initial = speciesName.length() > 0 ? speciesName.substring(0, 1).toUpperCase() : "?";
            graphics.drawCenteredString(this.font, initial, x + SLOT_SIZE / 2, y + SLOT_SIZE / 2 - 4, COLOR_TEXT);
        }
    }
    
    /**
     * Render 3D Pokemon model as a dark silhouette
     */
    private void render3DPokemonModelSilhouette(GuiGraphics graphics, int x, int y, String speciesName, float partialTick) {
        // Works like the full-colour renderer but passes a dark bluish tint at half alpha, draws
        // nothing when the helper is missing, and logs failures once per species instead of
        // drawing a letter.
        PoseStack pose = null;
        boolean posePushed = false;
        try {
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", normalizeSpeciesName(speciesName));
            // The silhouette suffix keeps this FloatingState apart from the coloured one, since
            // the aspects here are always cleared.
            String stateKey = speciesName + "_silhouette";
            
            FloatingState modelState = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());

            // Clear aspects for silhouette
            modelState.setCurrentAspects(Set.of());
            
            if (drawProfilePokemonMethod != null) {
                pose = graphics.pose();
            
                Quaternionf rotation = new Quaternionf();
                rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                // The 0.1, 0.1, 0.15 colour and 0.5 alpha are only passed when the overload takes
                // tint parameters; with a shorter overload the model draws untinted.
                Object[] args = buildModelRenderArgs(paramCount, speciesId, pose, rotation, modelState, partialTick, 0.1f, 0.1f, 0.15f, 0.5f);
                
                pose.pushPose();
                posePushed = true;
                pose.translate(x + SLOT_SIZE / 2.0, y + 8.0, 100);
                pose.scale(2.0f, 2.0f, 1.0f);
                drawProfilePokemonMethod.invoke(null, args);
                pose.popPose();
                posePushed = false;
            }
        } catch (Exception e) {
            if (posePushed && pose != null) {
                try {
                    pose.popPose();
                } catch (Exception ignored) {
                }
            }
            // Set.add returns true only the first time a species fails, so the warning is written
            // once per species.
            if (LOGGED_RENDER_FAILURES.add(speciesName)) {
                // For an InvocationTargetException the cause holds the exception thrown inside the
                // helper, which says more than the wrapper.
                Throwable cause = e instanceof InvocationTargetException ite ? ite.getCause() : e;
                CobblemonSnap.LOGGER.warn(
                    "SNAP: silhouette render failed for '{}' (logged once): {}",
                    speciesName,
                    cause != null ? cause.toString() : e.toString());
            }
        }
    }

    /**
     * Always supplies species id, pose stack, rotation, PROFILE pose, model state and partial
     * tick, then appends trailing values one by one while the parameter count exceeds each
     * position; a 12-parameter overload gets scale 3.5, true, false, false, r and g.
     */
    private Object[] buildModelRenderArgs(int paramCount, ResourceLocation speciesId, PoseStack pose,
                                          Quaternionf rotation, FloatingState modelState, float partialTick,
                                          float r, float g, float b, float a) {
        List<Object> args = new ArrayList<>();
        args.add(speciesId);
        args.add(pose);
        args.add(rotation);
        args.add(PoseType.PROFILE);
        args.add(modelState);
        args.add(partialTick);

        // Optional trailing parameters, added according to the overload's parameter count:
        // scale, flags, tint color and two offsets.
        if (paramCount > 6) {
            // Index 6 is the scale slot; renderDexModel overwrites this exact index for the large
            // preview.
            args.add(3.5f);
        }

        if (paramCount > 7) {
            args.add(true);
        }
        if (paramCount > 8) {
            args.add(false);
        }
        if (paramCount > 9) {
            args.add(false);
        }
        // Tint channels start at index 10, so a shorter overload drops the tint and the silhouette
        // loses its darkening.
        if (paramCount > 10) {
            args.add(r);
        }
        if (paramCount > 11) {
            args.add(g);
        }
        if (paramCount > 12) {
            args.add(b);
        }
        if (paramCount > 13) {
            args.add(a);
        }
        // Indices 14 and 15 receive zero offsets; an overload with more than 16 parameters gets
        // too few arguments and Method.invoke throws, which every caller catches.
        if (paramCount > 14) {
            args.add(0f);
        }
        if (paramCount > 15) {
            args.add(0f);
        }

        // Floats and booleans are boxed in the list, which Method.invoke unboxes to match
        // primitive parameters.
        return args.toArray();
    }
    
    private void renderFooter(GuiGraphics graphics, int mouseX, int mouseY, int contentX, int contentY) {
        int screenW = guiWidth - 28;
        int screenH = guiHeight - 28;
        // Footer at the bottom of the content area
        int footerY = contentY + screenH - 20; 
        // Centres the footer under the grid area: contentX + (416 - 140) / 2 = contentX + 138, the
        // same x the header uses.
        int centerX = contentX + (screenW - SIDEBAR_WIDTH) / 2;
        
        // Page indicator
        String pageText = String.format("Page %d / %d", currentPage + 1, maxPages);
        graphics.drawCenteredString(this.font, pageText, centerX, footerY, COLOR_TEXT);
        
        // Arrows
        if (currentPage > 0) {
            String arrow = "◀";
            int arrowX = centerX - 40;
            // Each arrow's hit box is 20 pixels wide centred on arrowX and 12 pixels tall;
            // mouseClicked tests the same box.
            boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10 &&
                                 mouseY >= footerY - 2 && mouseY < footerY + 10;
            graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
        
        if (currentPage < maxPages - 1) {
            String arrow = "▶";
            int arrowX = centerX + 40;
            boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10 &&
                                 mouseY >= footerY - 2 && mouseY < footerY + 10;
            graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
        }
    }
    
    /**
     * Builds parallel lists of lines and colours, where line i gets colour i; an entry that is
     * neither seen nor photographed gets only its name line.
     */
    private void renderEntryTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        if (hoveredEntry == null) return;
        
        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        
        // Title - Pokemon name
        lines.add(capitalizeFirst(hoveredEntry.species()));
        colors.add(COLOR_ACCENT);
        
        // Ranking (score)
        if (hoveredEntry.photographed()) {
            ScoreRank rank = ScoreRank.fromScore(hoveredEntry.bestScore());
            int rankCol = rank.getColor() | 0xFF000000;
            lines.add("Best Score: " + hoveredEntry.bestScore() + " (" + rank.getDisplayName() + ")");
            colors.add(rankCol);
            
            // total photos
            lines.add("Total Photos: " + hoveredEntry.totalPhotos());
            colors.add(0xFFAADDEE);
            
            // research level with color
            int researchColor = 0xFF9988FF;
            lines.add("Research Level: " + hoveredEntry.researchLevel() + "/5");
            colors.add(researchColor);
            
            // Shiny indicator
            if (hoveredEntry.hasShiny()) {
                lines.add("★ Shiny Captured!");
                colors.add(COLOR_SHINY);
            }
            
            // Discovered forms divided by commas
            if (!hoveredEntry.discoveredForms().isEmpty() && 
                !hoveredEntry.discoveredForms().get(0).equals("default")) {
                // Forms are listed only when the first stored form is not "default"; a list that
                // starts with "default" hides every later form as well.
                String forms = String.join(", ", hoveredEntry.discoveredForms());
                lines.add("Forms: " + forms);
                colors.add(0xFFFFCC88);
            }

            // Captured behaviors, split into poses and activities
            if (!hoveredEntry.capturedBehaviors().isEmpty()) {
                // The set of pose names is rebuilt from the PoseType enum on every frame the
                // tooltip is shown.
                Set<String> poseTypeNames = new LinkedHashSet<>();
                for (PoseType pt : PoseType.values()) {
                    poseTypeNames.add(pt.name());
                }

                List<String> poseBehaviors = new ArrayList<>();
                List<String> activityBehaviors = new ArrayList<>();

                for (String behavior : hoveredEntry.capturedBehaviors()) {
                    String raw = behavior;
                    // A stored value such as "POKEMON_FOO_BAR" becomes "FOO_BAR" for the enum
                    // check and "Foo bar" for display.
                    if (raw.startsWith("POKEMON_")) {
                        raw = raw.substring("POKEMON_".length());
                    }
                    String upper = raw.toUpperCase(Locale.ROOT);
                    String pretty = capitalizeFirst(raw.toLowerCase(Locale.ROOT).replace('_', ' '));
                    // Behaviours whose uppercase name equals a PoseType constant are grouped as
                    // poses; every other value counts as an activity.
                    if (poseTypeNames.contains(upper)) {
                        poseBehaviors.add(pretty);
                    } else {
                        activityBehaviors.add(pretty);
                    }
                }

                if (!poseBehaviors.isEmpty()) {
                    lines.add("Poses: " + String.join(", ", poseBehaviors));
                    colors.add(0xFF88DDAA);
                }

                if (!activityBehaviors.isEmpty()) {
                    // The label switches to the plural only when more than one activity is listed.
                    String label = activityBehaviors.size() > 1 ? "Activities: " : "Activity: ";
                    lines.add(label + String.join(", ", activityBehaviors));
                    colors.add(0xFFFFAA66);
                }
            }
            
            // Separator
            lines.add("");
            colors.add(COLOR_TEXT);
            
            // Interaction hints
            lines.add("Left-Click: Dex");
            colors.add(COLOR_ACCENT);
            lines.add("Right-Click: Gallery");
            colors.add(COLOR_WARNING);
        } else if (hoveredEntry.seen()) {
            lines.add("Seen but not photographed");
            colors.add(COLOR_TEXT_DIM);
            lines.add("Take a photo to document!");
            colors.add(COLOR_TEXT);
        }
        
        renderCustomTooltip(graphics, lines, colors, mouseX, mouseY);
    }

    /**
     * Detail page for one species. Sections open by research level: dex text at 1, biomes at 2,
     * evolutions at 3, forms at 4.
     */
    private void renderDexView(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        // The panel is inset 8 pixels horizontally and 5 vertically, so it measures 400 by 264 at
        // the default size; the Back button is drawn before the null check so the user can always
        // leave.
        int screenW = guiWidth - 28;
        int screenH = guiHeight - 28;
        int panelX = contentX + 8;
        int panelY = contentY + 5;
        // panelW and panelH come from the fixed 416 by 274 content size, not from the live screen
        // size.
        int panelW = screenW - 16;
        int panelH = screenH - 10;

        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_SCREEN_DARK);
        graphics.renderOutline(panelX, panelY, panelW, panelH, COLOR_ACCENT);
        graphics.fill(panelX + 1, panelY + 1, panelX + panelW - 1, panelY + 2, 0x30000000);

        String backText = "< Back";
        int backX = panelX + 8;
        int backY = panelY + 7;
        int backW = this.font.width(backText) + 12;
        int backH = 14;
        // This rectangle must match the one mouseClicked tests in dex mode, which uses the same
        // offsets from the panel origin.
        boolean backHovered = mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH;
        int buttonBg = backHovered ? COLOR_SLOT_HOVER : COLOR_SLOT_EMPTY;
        graphics.fill(backX, backY, backX + backW, backY + backH, buttonBg);
        graphics.fill(backX, backY, backX + backW, backY + 1, 0x30FFFFFF);
        if (backHovered) {
            for (int g = 2; g > 0; g--) {
                int alpha = (50 * g) / 2;
                int glowColor = (alpha << 24) | 0x5AB9FF;
                graphics.fill(backX - g, backY - g, backX + backW + g, backY - g + 1, glowColor); // Top
                graphics.fill(backX - g, backY + backH + g - 1, backX + backW + g, backY + backH + g, glowColor); // Bottom
                graphics.fill(backX - g, backY - g, backX - g + 1, backY + backH + g, glowColor); // Left
                graphics.fill(backX + backW + g - 1, backY - g, backX + backW + g, backY + backH + g, glowColor); // Right
            }
        }
        graphics.renderOutline(backX, backY, backW, backH, backHovered ? COLOR_ACCENT : COLOR_BORDER);
        graphics.drawString(this.font, backText, backX + 6, backY + 3, backHovered ? COLOR_ACCENT : COLOR_TEXT, false);

        // Every section below reads dexEntry without further null checks, so this early return
        // guards them all.
        if (dexEntry == null) {
            graphics.drawCenteredString(this.font, "No entry selected", panelX + panelW / 2, panelY + panelH / 2, COLOR_TEXT_DIM);
            return;
        }

        String title = capitalizeFirst(dexEntry.species()) + " Dex";
        int titleWidth = this.font.width(title);
        int titleX = panelX + (panelW / 2) - (titleWidth / 2);
        
        // Title glow
        for (int g = 2; g > 0; g--) {
            int alpha = (40 * g) / 2;
            int glowColor = (alpha << 24) | 0x5AB9FF;
            graphics.fill(titleX - g, panelY + 8, titleX + titleWidth + g, panelY + 19, glowColor);
        }
        
        graphics.drawCenteredString(this.font, title, panelX + panelW / 2, panelY + 9, COLOR_ACCENT);

        int researchLevel = dexEntry.researchLevel();
        // Level 5 shows green, levels 3 and 4 the accent blue, and lower levels the dim grey.
        int levelColor = researchLevel == 5 ? COLOR_SUCCESS : (researchLevel >= 3 ? COLOR_ACCENT : COLOR_TEXT_DIM);
        graphics.drawString(this.font, "Research Level " + researchLevel + "/5", panelX + panelW - 105, panelY + 9, levelColor, false);

        int previewX = panelX + 12;
        int previewY = panelY + 26;
        int previewSize = 108;

        graphics.fill(previewX, previewY, previewX + previewSize, previewY + previewSize, COLOR_SLOT_EMPTY);
        graphics.fill(previewX, previewY + previewSize - 2, previewX + previewSize, previewY + previewSize, 0x40000000);
        
        // Breathing border glow once photographed
        if (dexEntry.photographed()) {
            long time = System.currentTimeMillis();
            float breatheFactor = (float) (Math.sin(time / 800.0) * 0.5 + 0.5);
            int glowAlpha = (int)(30 + breatheFactor * 40);
            
            for (int g = 2; g > 0; g--) {
                int alpha = glowAlpha / (3 - g);
                int gc = (alpha << 24) | 0x5AB9FF;
                graphics.fill(previewX - g, previewY - g, previewX + previewSize + g, previewY - g + 1, gc);
                graphics.fill(previewX - g, previewY + previewSize + g - 1, previewX + previewSize + g, previewY + previewSize + g, gc);
                graphics.fill(previewX - g, previewY - g, previewX - g + 1, previewY + previewSize + g, gc);
                graphics.fill(previewX + previewSize + g - 1, previewY - g, previewX + previewSize + g, previewY + previewSize + g, gc);
            }
        }
        
        graphics.renderOutline(previewX, previewY, previewSize, previewSize, dexEntry.photographed() ? COLOR_ACCENT : COLOR_BORDER);
        
        int modelSize = previewSize;
        // The last argument greys the large model while the species has not been photographed.
        renderDexModel(graphics, previewX, previewY, modelSize, dexEntry.species(), 
            dexEntry.hasShiny() ? Set.of("shiny") : Set.of(), partialTick, !dexEntry.photographed());
        
        int infoX = previewX + modelSize + 10;
        int infoWidth = 140;
        // The box grows by 10 pixels when a shiny is recorded so the star line drawn at offset 44
        // stays inside it.
        int infoBgHeight = dexEntry.hasShiny() ? 52 : 42;
        
        graphics.fill(infoX - 4, previewY, infoX + infoWidth, previewY + infoBgHeight, COLOR_SLOT_EMPTY);
        graphics.fill(infoX - 4, previewY + infoBgHeight - 1, infoX + infoWidth, previewY + infoBgHeight, 0x40000000);
        graphics.fill(infoX - 4, previewY, infoX + infoWidth, previewY + 1, 0x20FFFFFF);
        graphics.renderOutline(infoX - 4, previewY, infoWidth, infoBgHeight, COLOR_BORDER);
        
        float infoScale = 0.82f;
        ScoreRank rank = ScoreRank.fromScore(dexEntry.bestScore());
        int rankCol = rank.getColor() | 0xFF000000;
        
        drawScaledString(graphics, "Best Score: " + dexEntry.bestScore(), infoX, previewY + 4, rankCol, infoScale);
        drawScaledString(graphics, "Total Photos: " + dexEntry.totalPhotos(), infoX, previewY + 14, COLOR_TEXT_DIM, infoScale);
        
        int statusColor = dexEntry.photographed() ? COLOR_SUCCESS : COLOR_WARNING; // Green if photographed, orange otherwise
        drawScaledString(graphics, "Photographed: " + (dexEntry.photographed() ? "Yes" : "No"), infoX, previewY + 24, statusColor, infoScale);
        
        if (dexEntry.hasShiny()) {
            drawScaledString(graphics, "★ Shiny recorded", infoX, previewY + 44, COLOR_SHINY, infoScale);
        }

        renderDexEntryTextSection(graphics, infoX, previewY + 54, panelX + panelW - 12);
        renderDexBiomesInlineSection(graphics, infoX, previewY + 100, panelX + panelW - 12);

        // Evolutions start at panelY + 26 + 108 + 8 = panelY + 142.
        int sectionY = previewY + previewSize + 8;
        renderDexEvolutionSection(graphics, mouseX, mouseY, partialTick, panelX, panelW, sectionY);

        // The forms section Y is 68 below the evolution section; mouseClicked uses the same offset.
        sectionY += 68;
        // Forms start 68 pixels lower, at panelY + 210.
        renderDexFormsSection(graphics, mouseX, mouseY, partialTick, panelX, panelW, sectionY);
    }

    /**
     * Shows up to four form cards per page, each a 56-pixel model card with a trimmed name, and
     * draws paging arrows whose positions mouseClicked tests.
     */
    private void renderDexFormsSection(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int panelX, int panelW, int sectionY) {
        graphics.drawString(this.font, "Forms", panelX + 12, sectionY, COLOR_ACCENT, false);
        
        // Title underline glow
        int formsWidth = this.font.width("Forms");
        for(int i = 0; i < formsWidth; i++) {
            int alpha = (int)(100 + 80 * Math.sin(i * 0.2)); // Soft wavy glow
            int color = (alpha << 24) | 0x5AB9FF;
            graphics.fill(panelX + 12 + i, sectionY + 9, panelX + 12 + i + 1, sectionY + 10, color);
        }
        drawDiamond(graphics, panelX + 12 + formsWidth + 4, sectionY + 4, 2, COLOR_ACCENT);

        // Below research level 4 only the header and a lock notice are drawn.
        if (dexEntry.researchLevel() < 4) {
            drawScaledString(graphics, "🔒 Unlock at Research Level 4", panelX + 12, sectionY + 12, COLOR_WARNING, 0.82f);
            return;
        }

        if (dexForms.isEmpty()) {
            graphics.drawString(this.font, "No forms available", panelX + 12, sectionY + 15, COLOR_TEXT_DIM, false);
            return;
        }

        int visibleForms = 4;
        int cardW = 56;
        int cardH = 40;
        int cardSpacing = 6;
        int cardsY = sectionY + 12;
        // Nine forms give ceil(9 / 4) = 3 pages.
        int totalPages = Math.max(1, (int) Math.ceil(dexForms.size() / (double) visibleForms));
        // Clamps the stored page on every draw so a page left over from a species with more forms
        // cannot index past the list.
        dexFormsPage = Math.max(0, Math.min(dexFormsPage, totalPages - 1));

        int navX = panelX + 12;
        int navY = cardsY + 13;
        if (totalPages > 1) {
            graphics.drawString(this.font, "◀", navX, navY, dexFormsPage > 0 ? COLOR_TEXT : COLOR_TEXT_DIM, false);
            // The right arrow is drawn 278 pixels right of the left one, at panelX + 290, the x
            // range mouseClicked checks.
            graphics.drawString(this.font, "▶", navX + 278, navY, dexFormsPage < totalPages - 1 ? COLOR_TEXT : COLOR_TEXT_DIM, false);
            graphics.drawString(this.font, "Page " + (dexFormsPage + 1) + "/" + totalPages, panelX + panelW - 74, sectionY, COLOR_TEXT_DIM, false);
        }

        // Cards start 28 pixels in, leaving room for the left arrow, and advance 62 pixels each,
        // so the fourth card ends at panelX + 270, left of the right arrow.
        int startX = panelX + 28;
        int startIndex = dexFormsPage * visibleForms;
        for (int i = 0; i < visibleForms; i++) {
            int index = startIndex + i;
            if (index >= dexForms.size()) {
                break;
            }

            DexFormView form = dexForms.get(index);
            int cardX = startX + i * (cardW + cardSpacing);

            graphics.fill(cardX, cardsY, cardX + cardW, cardsY + cardH, COLOR_SLOT_EMPTY);
            graphics.renderOutline(cardX, cardsY, cardW, cardH, COLOR_ACCENT);
            renderDexModel(graphics, cardX, cardsY, cardW, dexEntry.species(), form.aspects(), partialTick, false);
            // trimText limits the name to 9 characters, the ninth being an ellipsis when the name
            // is longer.
            graphics.drawCenteredString(this.font, trimText(form.formName(), 9), cardX + cardW / 2, cardsY + cardH - 9, COLOR_TEXT_DIM);
        }
    }

    /**
     * Shows at most one chain of three: the current species, the first evolution found, and that
     * target's own first evolution; further branches in dexEvolutions are not drawn.
     */
    private void renderDexEvolutionSection(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int panelX, int panelW, int sectionY) {
        graphics.drawString(this.font, "Evolutions", panelX + 12, sectionY, COLOR_ACCENT, false);
        
        // Title underline glow
        int evoWidth = this.font.width("Evolutions");
        for(int i = 0; i < evoWidth; i++) {
            int alpha = (int)(100 + 80 * Math.sin(i * 0.2));
            int color = (alpha << 24) | 0x5AB9FF;
            graphics.fill(panelX + 12 + i, sectionY + 9, panelX + 12 + i + 1, sectionY + 10, color);
        }
        drawDiamond(graphics, panelX + 12 + evoWidth + 4, sectionY + 4, 2, COLOR_ACCENT);

        if (dexEntry.researchLevel() < 3) {
            drawScaledString(graphics, "🔒 Unlock at Research Level 3", panelX + 12, sectionY + 12, COLOR_WARNING, 0.82f);
            return;
        }

        if (dexEvolutions.isEmpty()) {
            graphics.drawString(this.font, "No known evolutions", panelX + 12, sectionY + 14, COLOR_TEXT_DIM, false);
            return;
        }

        // Only the first entry is shown, so for a species with branching evolutions the displayed
        // branch is whichever the registry lists first.
        DexEvolutionView firstEvolution = dexEvolutions.get(0);
        // Looked up in buildDexDetails by taking the first evolution of the first target, so it is
        // null for a two-stage line.
        DexEvolutionView secondEvolution = dexSecondEvolution;

        int cardW = 56;
        int cardH = 40;
        int cardsY = sectionY + 14;
        int firstCardX = panelX + 14;
        // Cards sit 94 pixels apart, leaving room for the arrow and condition text between each
        // 56-pixel card.
        int secondCardX = firstCardX + 94;
        int thirdCardX = secondCardX + 94;

        renderEvolutionNode(graphics, firstCardX, cardsY, cardW, cardH, dexEntry.species(), dexEntry.hasShiny() ? Set.of("shiny") : Set.of(), partialTick);
        renderEvolutionNode(graphics, secondCardX, cardsY, cardW, cardH, firstEvolution.targetSpecies(), firstEvolution.targetAspects(), partialTick);
        if (secondEvolution != null) {
            renderEvolutionNode(graphics, thirdCardX, cardsY, cardW, cardH, secondEvolution.targetSpecies(), secondEvolution.targetAspects(), partialTick);
        }

        int arrowY = cardsY + 14;
        int firstArrowX = firstCardX + cardW + 8;
        int secondArrowX = secondCardX + cardW + 8;
        
        graphics.drawString(this.font, "→", firstArrowX, arrowY, COLOR_TEXT, false);
        if (secondEvolution != null) {
            graphics.drawString(this.font, "→", secondArrowX, arrowY, COLOR_TEXT, false);
        }

        // The stored condition is empty only before buildDexDetails has set it; the method name is
        // the fallback.
        String firstCondition = dexFirstEvolutionCondition.isBlank() ? firstEvolution.method() : dexFirstEvolutionCondition;
        graphics.drawCenteredString(this.font, trimText(firstCondition, 12), firstArrowX + 13, arrowY + 10, COLOR_TEXT_DIM);
        if (secondEvolution != null) {
            String secondCondition = dexSecondEvolutionCondition.isBlank() ? secondEvolution.method() : dexSecondEvolutionCondition;
            graphics.drawCenteredString(this.font, trimText(secondCondition, 12), secondArrowX + 13, arrowY + 10, COLOR_TEXT_DIM);
        }
    }

    /**
     * Draws a bordered card with a 28-pixel model centred at its top and the species name under
     * the card, trimmed to 80 pixels.
     */
    private void renderEvolutionNode(GuiGraphics graphics, int x, int y, int w, int h, String species, Set<String> aspects, float partialTick) {
        graphics.fill(x, y, x + w, y + h, COLOR_SLOT_EMPTY);
        graphics.renderOutline(x, y, w, h, COLOR_BORDER);
        
        int modelSize = 28;
        int modelX = x + (w - modelSize) / 2;
        int modelY = y + 4;
        renderDexModel(graphics, modelX, modelY, modelSize, species, aspects, partialTick, false);
        
        // The name is drawn below the card's bottom edge, inside the space between the evolution
        // row and the forms section.
        graphics.drawCenteredString(this.font, trimToPixelWidth(capitalizeFirst(species), 80), x + w / 2, y + h + 3, COLOR_TEXT_DIM);
    }

    /**
     * Gated at research level 3, this lists up to three recorded biomes as "- Name" lines, each
     * trimmed to 45 characters.
     */
    private void renderDexBiomesSection(GuiGraphics graphics, int panelX, int sectionY) {
        graphics.drawString(this.font, "Biomes", panelX + 12, sectionY, COLOR_ACCENT, false);

        if (dexEntry.researchLevel() < 3) {
            graphics.drawString(this.font, "Unlock at Research Level 3", panelX + 62, sectionY + 1, COLOR_TEXT_DIM, false);
            return;
        }

        // Recorded biomes are the ones synced with the entry, not the spawn-pool data used by the
        // inline section.
        if (dexEntry.recordedBiomes().isEmpty()) {
            graphics.drawString(this.font, "No biomes recorded yet", panelX + 12, sectionY + 13, COLOR_TEXT_DIM, false);
            return;
        }

        int maxBiomesVisible = 3;
        for (int i = 0; i < Math.min(maxBiomesVisible, dexEntry.recordedBiomes().size()); i++) {
            String biome = beautifyBiomeName(dexEntry.recordedBiomes().get(i));
            graphics.drawString(this.font, "- " + trimText(biome, 45), panelX + 12, sectionY + 13 + i * 10, COLOR_TEXT_DIM, false);
        }
    }

    /**
     * Draws the header, then wrapped dex text from the cached line list; lines start 14 pixels
     * below the header and stop once y passes 40 below it, so at most four text lines fit, at
     * offsets 14, 22, 30 and 38.
     */
    private void renderDexEntryTextSection(GuiGraphics graphics, int x, int y, int maxX) {
        graphics.drawString(this.font, "Dex Entry", x, y, COLOR_ACCENT, false);
        
        int headerW = this.font.width("Dex Entry");
        for(int i = 0; i < headerW; i++) {
            int alpha = (int)(100 + 80 * Math.sin(i * 0.2));
            int color = (alpha << 24) | 0x5AB9FF;
            graphics.fill(x + i, y + 9, x + i + 1, y + 10, color);
        }
        drawDiamond(graphics, x + headerW + 4, y + 4, 2, COLOR_ACCENT);

        if (dexEntry.researchLevel() < 1) {
            drawScaledString(graphics, "Unlock at Research Level 1", x, y + 14, COLOR_WARNING, 0.82f);
            return;
        }

        // Wrapping is measured at full font scale while lines are drawn at 0.82, so drawn text
        // takes about 82 percent of the available width; the width never drops below 80.
        int textWidth = Math.max(80, maxX - x);
        refreshDexWrappedEntryLines(textWidth);

        int lineY = y + 14;
        // A line that starts at offset 40 or less is still drawn, so the last line may extend
        // below that point.
        int maxLineY = y + 40;
        for (String line : dexWrappedEntryLines) {
            if (lineY > maxLineY) {
                break;
            }
            // The blank lines that separate dex entries advance only 1 pixel, keeping entries
            // visually grouped without spending a full line.
            if (line.isEmpty()) {
                lineY += 1;
                continue;
            }
            drawScaledString(graphics, line, x, lineY, COLOR_TEXT_DIM, 0.82f);
            lineY += 8;
        }
    }

    /**
     * Gated at research level 2, this prints one comma-separated line of up to three biomes,
     * preferring spawn-pool data and falling back to the entry's recorded biomes.
     */
    private void renderDexBiomesInlineSection(GuiGraphics graphics, int x, int y, int maxX) {
        String title = "Biomes";
        graphics.drawString(this.font, title, x, y, COLOR_ACCENT, false);
        
        int headerW = this.font.width(title);
        for(int i = 0; i < headerW; i++) {
            int alpha = (int)(100 + 80 * Math.sin(i * 0.2));
            int color = (alpha << 24) | 0x5AB9FF;
            graphics.fill(x + i, y + 9, x + i + 1, y + 10, color);
        }
        drawDiamond(graphics, x + headerW + 4, y + 4, 2, COLOR_ACCENT);

        if (dexEntry.researchLevel() < 2) {
            drawScaledString(graphics, "Unlock at Research Level 2", x, y + 14, COLOR_WARNING, 0.82f);
            return;
        }

        int textX = x;
        // Up to three labels from the spawn-pool cache, highest weighted score first.
        List<String> topSpawn = getTopSpawnLocationsForSpecies(dexEntry.species(), 3);
        // A species absent from the spawn pool falls back to the first three biome ids recorded
        // for the entry, prettified.
        if (topSpawn.isEmpty()) {
            topSpawn = new ArrayList<>();
            for (String biomeId : dexEntry.recordedBiomes()) {
                if (topSpawn.size() >= 3) {
                    break;
                }
                topSpawn.add(beautifyBiomeName(biomeId));
            }
        }
        if (topSpawn.isEmpty()) {
            drawScaledString(graphics, "No biomes recorded", textX, y + 14, COLOR_TEXT_DIM, 0.82f);
            return;
        }
        // getDexBiomeDisplayText caches the joined text by width only, so the cache must be reset
        // when a different species opens, which openDexEntry does.
        int textWidth = Math.max(80, maxX - textX);
        String trimmed = getDexBiomeDisplayText(textWidth, topSpawn);
        drawScaledString(graphics, trimmed, textX, y + 14, COLOR_TEXT_DIM, 0.82f);
    }

    /**
     * Picks the label shown under an evolution arrow: the first requirement line that begins with
     * "Lv. ", else the first requirement line at research level 5, else the method name.
     */
    private String selectPrimaryEvolutionCondition(DexEvolutionView evolution) {
        for (String reqLine : evolution.requirementLines()) {
            if (reqLine.startsWith("Lv. ")) {
                return reqLine;
            }
        }
        // The research level checked is the open dex entry's, even when labelling the second step
        // of the chain.
        if (dexEntry != null && dexEntry.researchLevel() >= 5 && !evolution.requirementLines().isEmpty()) {
            return evolution.requirementLines().get(0);
        }
        // The method name comes from the evolution class name, for example "Level Up" from
        // LevelUpEvolution.
        return evolution.method();
    }

    /**
     * Finds the species under its normalized key, calls getPokedex reflectively and resolves up to
     * three non-null lines; any other outcome yields a single placeholder line.
     */
    private List<String> getDexEntryLinesForSpecies(String speciesName) {
        String normalizedName = normalizeSpeciesName(speciesName);
        Object speciesObj = speciesByName.get(normalizedName);
        if (speciesObj != null) {
            Object dexLinesObj = invokeNoArg(speciesObj, "getPokedex");
            // The pattern check also rejects null, so a missing getPokedex method or a
            // non-collection result falls to the placeholder.
            if (dexLinesObj instanceof Collection<?> lines && !lines.isEmpty()) {
                List<String> resolved = new ArrayList<>();
                for (Object lineObj : lines) {
                    if (lineObj == null) {
                        continue;
                    }
                    resolved.add(resolveDexLine(lineObj.toString()));
                    // Lines that resolve to an empty string still count toward the limit of three.
                    if (resolved.size() >= 3) {
                        break;
                    }
                }
                if (!resolved.isEmpty()) {
                    return resolved;
                }
            }
        }
        // This message runs through the same wrapping and drawing as real dex text.
        return List.of("No Pokédex entry available.");
    }

    /**
     * Lines that look like translation keys are passed through the language system; other text is
     * returned trimmed.
     */
    private String resolveDexLine(String raw) {
        if (raw == null || raw.isBlank()) {
            return "";
        }
        String line = raw.trim();
        // Matching is by prefix or by containing ".desc"; any other raw text is shown unchanged.
        if (line.startsWith("cobblemon.") || line.startsWith("pokemon.") || line.contains(".desc")) {
            String translated = Component.translatable(line).getString();
            // Component.translatable returns the key itself when no translation exists, so an
            // untranslated key is shown as the key; the blank check covers translations that are
            // empty.
            if (translated == null || translated.isBlank()) {
                return line;
            }
            return translated;
        }
        return line;
    }

    /**
     * Renders a model into a square of the given size with optional greyed tint; sizes of 100 or
     * more get the large-preview camera, scale and translation, and failures draw nothing.
     */
    private void renderDexModel(GuiGraphics graphics, int x, int y, int size, String species, Set<String> aspects, float partialTick, boolean gray) {
        PoseStack pose = null;
        boolean posePushed = false;
        try {
            String modelName = normalizeSpeciesName(species);
            ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", modelName);
            // Only the 108-pixel preview in renderDexView passes this threshold; form cards at 56
            // and evolution models at 28 use the small setup.
            boolean detailPreview = size >= 100;
            // Aspect sets with equal hash codes map to the same key and so share a FloatingState;
            // Set.hashCode is the sum of element hashes.
            String stateKey = "dex_" + modelName + "_" + aspects.hashCode();
            FloatingState modelState = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
            modelState.setCurrentAspects(aspects);

            pose = graphics.pose();
            Quaternionf rotation = new Quaternionf();
            rotation.rotationXYZ(
                (float) Math.toRadians(detailPreview ? 12 : 10),
                (float) Math.toRadians(detailPreview ? 30 : 28),
                0
            );

            if (drawProfilePokemonMethod != null) {
                int paramCount = drawProfilePokemonMethod.getParameterCount();
                float r = gray ? 0.1f : 1f;
                float g = gray ? 0.1f : 1f;
                float b = gray ? 0.15f : 1f;
                float a = gray ? 0.5f : 1f;
                Object[] args = buildModelRenderArgs(paramCount, speciesId, pose, rotation, modelState, partialTick, r, g, b, a);

                // Replaces the default 3.5 scale argument at index 6 with 6.8, and only when that
                // slot exists in the chosen overload.
                if (detailPreview && paramCount > 6) {
                    // Dex preview: model more visible.
                    args[6] = 6.8f;
                }
                pose.pushPose();
                posePushed = true;

                if (detailPreview) {
                    // The large preview is centred horizontally with its origin 34 percent down
                    // the box, 36.7 pixels for the 108 box, at z = 150 and scale 5.2.
                    pose.translate(x + size / 2.0, y + size * 0.34, 150.0);
                    pose.scale(5.2f, 5.2f, 1.0f);
                } else {
                    pose.translate(x + size / 2.0, y + 10.0, 150.0);
                    pose.scale(2.6f, 2.6f, 1.0f);
                }
                drawProfilePokemonMethod.invoke(null, args);
                pose.popPose();
                posePushed = false;
            }
        } catch (Exception e) {
            if (posePushed && pose != null) {
                try {
                    pose.popPose();
                } catch (Exception ignored) {
                }
            }
        }
    }

    /**
     * Hit tests repeat the geometry the render methods use, so any layout change there must be
     * made here too; dex and gallery modes handle their clicks first and return before the
     * main-view checks.
     */
    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int contentX = guiLeft + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int contentY = guiTop + TABLET_BORDER + TABLET_SCREEN_PADDING;
        int screenW = guiWidth - 28;

        // In dex mode only Back and the form arrows react, and every click is consumed either way.
        if (inDexMode) {
            int panelX = contentX + 8;
            int panelY = contentY + 5;

            String backText = "< Back";
            int backX = panelX + 8;
            int backY = panelY + 7;
            int backW = this.font.width(backText) + 12;
            int backH = 14;
            // Leaving the dex view clears dexEntry but keeps the built form and evolution lists
            // until the next openDexEntry rebuilds them.
            if (mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
                inDexMode = false;
                dexEntry = null;
                return true;
            }

            // The condition matches the one that makes renderDexFormsSection draw arrows: unlocked
            // forms and more than four of them, that is, more than one page.
            if (dexEntry != null && dexEntry.researchLevel() >= 4 && dexForms.size() > 4) {
                // 26 + 108 + 8 is previewY, previewSize and the gap; 68 is the forms section's
                // offset in renderDexView, and 12 + 13 the arrows' offset below its title.
                int formsY = panelY + 26 + 108 + 8 + 68;
                // navY is panelY + 210 + 25 = panelY + 235, matching the arrow row drawn 13 pixels
                // below the cards' top.
                int navY = formsY + 12 + 13;
                if (mouseX >= panelX + 12 && mouseX < panelX + 24 && mouseY >= navY && mouseY < navY + 12) {
                    if (dexFormsPage > 0) {
                        dexFormsPage--;
                    }
                    return true;
                }
                // The right arrow's box starts at panelX + 290, matching the navX + 278 used when
                // drawing it.
                if (mouseX >= panelX + 290 && mouseX < panelX + 302 && mouseY >= navY && mouseY < navY + 12) {
                    // Nine forms give ceil(2.25) - 1 = 2 as the last page index.
                    int maxPage = Math.max(1, (int) Math.ceil(dexForms.size() / 4.0)) - 1;
                    if (dexFormsPage < maxPage) {
                        dexFormsPage++;
                    }
                    return true;
                }
            }
            // Clicks anywhere else in the dex view are consumed so they cannot reach grid entries
            // hidden behind it.
            return true;
        }
        
        // Handle gallery mode clicks
        if (inGalleryMode) {
            // Check if clicking on expanded photo (close it)
            if (button == 0 && expandedPhoto != null) {
                // Only a left click closes the expanded photo, and it does so wherever it lands;
                // other buttons continue to the checks below.
                expandedPhoto = null;
                return true;
            }
            
            // Check back button, where renderGalleryView draws it
            String backText = "< Back";
            int backX = contentX + 8;
            int backY = contentY + 7;
            int backW = this.font.width(backText) + 12;
            int backH = 14;
            
            // Leaving the gallery drops the loaded photos and selection, so reopening requests
            // them from the server again through openGallery.
            if (mouseX >= backX && mouseX < backX + backW && mouseY >= backY && mouseY < backY + backH) {
                inGalleryMode = false;
                galleryEntry = null;
                galleryPhotos.clear();
                galleryPhotosLoaded = false;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            }
            
            // Check delete button if photo is selected
            if (button == 0 && selectedPhoto != null) {
                // The button rectangle matches the one renderGalleryView draws while a photo is
                // selected: text width plus 20 wide, 16 tall, 10 pixels from the right edge.
                String deleteText = "Delete Photo";
                int deleteW = this.font.width(deleteText) + 20;
                int deleteX = contentX + screenW - deleteW - 10;
                int deleteY = contentY + 5;
                int deleteH = 16;
                
                if (mouseX >= deleteX && mouseX < deleteX + deleteW && mouseY >= deleteY && mouseY < deleteY + deleteH) {
                    // Delete the selected photo
                    deletePhoto(selectedPhoto);
                    return true;
                }
            }
            
            // Check photo clicks
            int gallerySlotSize = 85;
            // The gallery grid is 4 * 85 + 3 * 8 = 364 pixels wide, which centres at contentX +
            // (416 - 364) / 2 = contentX + 26.
            int gallerySpacing = 8;
            int galleryCols = 4;
            int galleryRows = 2;
            int galleryGridW = galleryCols * gallerySlotSize + (galleryCols - 1) * gallerySpacing;
            // These values must stay identical to the ones in renderGalleryView, since the grid
            // geometry is not stored between frames.
            int galleryStartX = contentX + (screenW - galleryGridW) / 2;
            int galleryStartY = contentY + 45;
            
            int photosPerPage = galleryCols * galleryRows;
            int startIdx = galleryPage * photosPerPage;
            
            for (int row = 0; row < galleryRows; row++) {
                for (int col = 0; col < galleryCols; col++) {
                    int photoIdx = startIdx + row * galleryCols + col;
                    int px = galleryStartX + col * (gallerySlotSize + gallerySpacing);
                    int py = galleryStartY + row * (gallerySlotSize + gallerySpacing);
                    
                    if (photoIdx < galleryPhotos.size()) {
                        PhotoData photo = galleryPhotos.get(photoIdx);
                        
                        if (mouseX >= px && mouseX < px + gallerySlotSize &&
                            mouseY >= py && mouseY < py + gallerySlotSize) {
                            
                            // Clicks with other mouse buttons on a photo are consumed without
                            // effect.
                            if (button == 0) {
                                // Left click: expand
                                expandedPhoto = photo;
                            } else if (button == 1) {
                                // Right click: select for deletion
                                if (selectedPhoto != null && selectedPhoto.equals(photo)) {
                                    // A right click on the already selected photo clears the
                                    // selection; a right click on another photo moves it there.
                                    selectedPhoto = null; // Deselect
                                } else {
                                    selectedPhoto = photo;
                                }
                            }
                            return true;
                        }
                    }
                }
            }
            
            // Check page navigation
            int footerY = contentY + guiHeight - 28 - 25;
            // The paging row sits at contentY + 302 - 28 - 25 = contentY + 249, centred across the
            // full content width.
            int centerX = contentX + screenW / 2;
            
            if (galleryPage > 0) {
                int leftX = centerX - 40;
                if (mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                    mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    galleryPage--;
                    selectedPhoto = null;
                    expandedPhoto = null;
                    return true;
                }
            }
            
            if (galleryPage < galleryMaxPages - 1) {
                int rightX = centerX + 40;
                if (mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                    mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    galleryPage++;
                    selectedPhoto = null;
                    expandedPhoto = null;
                    return true;
                }
            }
            
            // Anything the gallery did not handle goes to the base Screen behaviour rather than to
            // the main-view checks.
            return super.mouseClicked(mouseX, mouseY, button);
        }
        
        // Tab positions
        int tabWidth = 65;
        // Tab geometry repeats renderTabs: 65-pixel tabs with a 3-pixel gap starting 10 pixels in.
        int tabHeight = TAB_HEIGHT;
        int tabY = contentY;
        int tabX = contentX + 10;
        
        // Check tab clicks
        for (int i = 0; i < tabNames.length; i++) {
            int x = tabX + i * (tabWidth + 3);
            if (mouseX >= x && mouseX < x + tabWidth && mouseY >= tabY && mouseY < tabY + tabHeight) {
                // Switching tabs resets paging to the first page before refiltering.
                currentTab = i;
                currentPage = 0;
                applyFiltersAndSort();
                return true;
            }
        }

        // On the tasks tab a click on a task button or task arrow is handled first; a miss falls
        // through to the sort checks.
        if (currentTab == 4 && handleTaskClick(mouseX, mouseY, contentX, contentY)) {
            return true;
        }
        
        // Sidebar Click - Check sort options
        int sidebarX = getSidebarX(contentX);
        // The sort buttons start 8 pixels inside the sidebar and are 124 pixels wide, matching
        // renderSidebar.
        int btnWidth = SIDEBAR_WIDTH - 16;

        // Check sort mode clicks
        for (int i = 0; i < 4; i++) {
            // Y positions come from the last rendered frame, so the hit boxes follow whatever
            // spacing the sidebar drew.
            int btnY = sortBtnYPositions[i];
            // A stored Y of 0 means that button has not been drawn yet, and the check skips it.
            if (btnY > 0 && mouseX >= sidebarX + 8 && mouseX < sidebarX + 8 + btnWidth &&
                mouseY >= btnY && mouseY < btnY + 10) {
                sortMode = i;
                applyFiltersAndSort();
                return true;
            }
        }
        
        // Pagination Click
        int footerY = contentY + guiHeight - 28 - 20; // Relative to content
        // footerY is contentY + 254, the same row renderFooter draws on, and centerX matches its
        // horizontal centre.
        int centerX = contentX + (screenW - SIDEBAR_WIDTH) / 2;
        
        // The page arrows react only while they are drawn, since both use the same page bounds.
        if (currentPage > 0) {
            int leftX = centerX - 40;
            if (mouseX >= leftX - 10 && mouseX < leftX + 10 &&
                mouseY >= footerY - 2 && mouseY < footerY + 10) {
                currentPage--;
                return true;
            }
        }
        
        if (currentPage < maxPages - 1) {
            int rightX = centerX + 40;
            if (mouseX >= rightX - 10 && mouseX < rightX + 10 &&
                mouseY >= footerY - 2 && mouseY < footerY + 10) {
                currentPage++;
                return true;
            }
        }
        
        // Entry Interaction
        if (hoveredEntry != null) {
            // hoveredEntry comes from the last grid frame; left click opens the dex page for any
            // entry, right click opens the gallery only for photographed ones.
            if (button == 0) { // Left click - open dex
                openDexEntry(hoveredEntry);
                return true;
            } else if (button == 1 && hoveredEntry.photographed()) { // Right click - open gallery
                openGallery(hoveredEntry);
                return true;
            }
        }
        
        // Right clicks on unphotographed entries and clicks on empty areas reach the base Screen
        // handler.
        return super.mouseClicked(mouseX, mouseY, button);
    }
    
    /**
     * A positive scrollY pages backward and a negative one forward; dex and gallery modes consume
     * every scroll even when the page cannot change.
     */
    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        // Scrolling moves through form pages only when the forms arrows would be shown.
        if (inDexMode) {
            if (dexEntry != null && dexEntry.researchLevel() >= 4 && dexForms.size() > 4) {
                // Same last-page index as the click handler: nine forms give 2.
                int maxPage = Math.max(0, (int) Math.ceil(dexForms.size() / 4.0) - 1);
                if (scrollY > 0 && dexFormsPage > 0) {
                    dexFormsPage--;
                    return true;
                } else if (scrollY < 0 && dexFormsPage < maxPage) {
                    dexFormsPage++;
                    return true;
                }
            }
            return true;
        }

        // Changing gallery pages clears selection and expansion so the delete button never targets
        // a photo off screen.
        if (inGalleryMode) {
            if (scrollY > 0 && galleryPage > 0) {
                galleryPage--;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            } else if (scrollY < 0 && galleryPage < galleryMaxPages - 1) {
                galleryPage++;
                selectedPhoto = null;
                expandedPhoto = null;
                return true;
            }
            return true;
        }

        // The tasks page is moved first and clamped afterwards against the count left by the last
        // render, so scrolling past either end is a no-op.
        if (currentTab == 4) {
            if (scrollY > 0) {
                tasksPage--;
            } else if (scrollY < 0) {
                tasksPage++;
            }
            // Clamping the top first and the bottom second keeps the page at 0 even when
            // tasksMaxPages is 0 or 1.
            tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));
            tasksPage = Math.max(0, tasksPage);
            return true;
        }

        // Grid paging by scroll is used only outside the tasks tab; at either end the event goes
        // to the base handler.
        if (scrollY > 0 && currentPage > 0) {
            currentPage--;
            return true;
        } else if (scrollY < 0 && currentPage < maxPages - 1) {
            currentPage++;
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, scrollX, scrollY);
    }
    
    /**
     * Returning false keeps a single-player game running while the screen is open.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
    
    /**
     * Capitalize first letter of a string.
     */
    private String capitalizeFirst(String str) {
        // Capitalizes the first character and lowercases the rest, so "FOO_BAR" becomes "Foo_bar";
        // null and empty strings are returned unchanged.
        if (str == null || str.isEmpty()) return str;
        return str.substring(0, 1).toUpperCase() + str.substring(1).toLowerCase();
    }
    
    /**
     * Open the Pokedex detail view for a species.
     */
    private void openDexEntry(SnapdexEntryData entry) {
        // Switching to the dex view clears gallery mode and resets form and evolution paging so a
        // previous species' page index does not carry over.
        this.inDexMode = true;
        this.inGalleryMode = false;
        this.dexEntry = entry;
        this.dexFormsPage = 0;
        this.dexEvolutionPage = 0;
        this.hoveredEntry = null;
        this.selectedEntry = entry;
        // The wrap and biome caches must be reset before details are built so the new species'
        // text is rebuilt on the next draw.
        resetDexRenderCache();
        buildDexDetails(entry);
    }

    /**
     * Gathers everything the dex page draws once per open: resolved dex text, unique forms with
     * their aspects, direct evolutions of the standard form, the next step after the first
     * evolution, and the arrow labels; render methods read only these fields.
     */
    private void buildDexDetails(SnapdexEntryData entry) {
        dexForms.clear();
        dexEvolutions.clear();
        dexSecondEvolution = null;
        dexFirstEvolutionCondition = "";
        dexSecondEvolutionCondition = "";
        // Dex text is resolved before the species check, so a species missing from the registry
        // map still gets the placeholder line.
        dexResolvedEntries = getDexEntryLinesForSpecies(entry.species());

        // The lowercase key is used here, while dex text and evolution targets use the normalized
        // key; both are stored in speciesByName.
        Object speciesObj = speciesByName.get(entry.species().toLowerCase());
        if (speciesObj == null) {
            return;
        }

        try {
            // asCollection turns a missing or failed getForms call into an empty list, so the loop
            // runs zero times instead of failing.
            Collection<?> forms = asCollection(invokeNoArg(speciesObj, "getForms"));
            LinkedHashSet<String> seenForms = new LinkedHashSet<>();
            for (Object form : forms) {
                // A form without a name, or with a blank one, is listed as "default".
                String formName = asString(invokeNoArg(form, "getName"), "default");
                Set<String> aspects = asStringSet(invokeNoArg(form, "getAspects"));
                String key = formName.toLowerCase();
                // Forms are deduplicated by lowercased name, keeping the first: "Alola" and
                // "alola" produce one card.
                if (seenForms.add(key)) {
                    dexForms.add(new DexFormView(formName, aspects));
                }
            }

            // Evolutions come from the standard form only, so evolutions listed on other forms are
            // not shown.
            Object standardForm = invokeNoArg(speciesObj, "getStandardForm");
            Collection<?> evolutions = asCollection(invokeNoArg(standardForm, "getEvolutions"));
            for (Object evolution : evolutions) {
                Object result = invokeNoArg(evolution, "getResult");
                String targetSpecies = parseEvolutionTargetSpecies(result);
                // Evolutions whose target cannot be read are skipped rather than shown with an
                // empty name.
                if (targetSpecies == null || targetSpecies.isBlank()) {
                    continue;
                }

                Set<String> targetAspects = asStringSet(invokeNoArg(result, "getAspects"));
                // The method label is the evolution's class name with the "Evolution" suffix
                // removed and spaces inserted before interior capitals.
                String method = toFriendlyName(evolution.getClass().getSimpleName(), "Evolution");
                List<String> requirements = describeRequirements(evolution);

                dexEvolutions.add(new DexEvolutionView(targetSpecies, targetAspects, method, requirements));
            }

            if (!dexEvolutions.isEmpty()) {
                DexEvolutionView firstEvolution = dexEvolutions.get(0);
                // Extends the displayed chain by one step using the first target's own first
                // evolution.
                dexSecondEvolution = getFirstEvolutionForSpecies(firstEvolution.targetSpecies());
                dexFirstEvolutionCondition = selectPrimaryEvolutionCondition(firstEvolution);
                if (dexSecondEvolution != null) {
                    dexSecondEvolutionCondition = selectPrimaryEvolutionCondition(dexSecondEvolution);
                }
            }
        } catch (Exception e) {
            // An exception partway leaves whatever was already added in place, so the page may
            // show some forms and no evolutions.
            CobblemonSnap.LOGGER.debug("SNAP: Failed to build dex details: {}", e.getMessage());
        }
    }

    /**
     * Resets both text caches to their sentinels; called whenever a different species' dex page
     * opens.
     */
    private void resetDexRenderCache() {
        dexWrappedEntryLines = List.of();
        dexWrappedEntryWidth = -1;
        dexBiomeDisplayText = "";
        dexBiomeDisplayWidth = -1;
    }

    /**
     * Rebuilds only when the width changes or the list is empty; each dex line is wrapped, blank
     * lines separate entries, and a trailing blank is dropped, so two entries give lines from the
     * first, "", then lines from the second.
     */
    private void refreshDexWrappedEntryLines(int textWidth) {
        // An empty result never satisfies this check, so text that wraps to nothing is rebuilt
        // every frame.
        if (textWidth == dexWrappedEntryWidth && !dexWrappedEntryLines.isEmpty()) {
            return;
        }
        List<String> wrapped = new ArrayList<>();
        for (String dexLine : dexResolvedEntries) {
            List<String> lines = wrapToPixelWidth(dexLine, textWidth);
            wrapped.addAll(lines);
            // The separator lines become 1-pixel gaps in renderDexEntryTextSection.
            wrapped.add("");
        }
        // Removing the final separator stops an extra gap from following the last entry.
        if (!wrapped.isEmpty() && wrapped.get(wrapped.size() - 1).isEmpty()) {
            wrapped.remove(wrapped.size() - 1);
        }
        dexWrappedEntryLines = wrapped;
        dexWrappedEntryWidth = textWidth;
    }

    /**
     * Joins the labels with commas and trims the result to the pixel width once, caching it by
     * width; the cache ignores the label list itself and is reset by resetDexRenderCache.
     */
    private String getDexBiomeDisplayText(int textWidth, List<String> topSpawn) {
        // An empty cached text never counts as a hit, so an empty result is rebuilt on the next
        // call.
        if (textWidth == dexBiomeDisplayWidth && !dexBiomeDisplayText.isEmpty()) {
            return dexBiomeDisplayText;
        }
        String combined = String.join(", ", topSpawn);
        // Text is drawn at 0.82 scale, so the unscaled limit is width / 0.82; 200 available pixels
        // allow about 244 unscaled font pixels.
        dexBiomeDisplayText = trimToPixelWidth(combined, Math.round(textWidth / 0.82f));
        dexBiomeDisplayWidth = textWidth;
        return dexBiomeDisplayText;
    }
    
    /**
     * Helper to invoke a no-arg method.
     */
    private Object invokeNoArg(Object obj, String methodName) {
        // Returns null for a null target, a missing public no-argument method or any exception,
        // which lets callers chain lookups and test the final result once.
        if (obj == null) return null;
        try {
            // getMethod finds only public methods, including inherited ones.
            Method method = obj.getClass().getMethod(methodName);
            return method.invoke(obj);
        } catch (Exception e) {
            return null;
        }
    }
    
    /**
     * Convert object to collection.
     */
    private Collection<?> asCollection(Object value) {
        // Anything other than a Collection, including null, becomes an empty immutable list so
        // loops can run without null checks.
        if (value instanceof Collection<?>) {
            return (Collection<?>) value;
        }
        return List.of();
    }
    
    /**
     * Convert object to string set.
     */
    private Set<String> asStringSet(Object value) {
        // Produces a lowercased, insertion-ordered set from the collection's elements, skipping
        // nulls; values that differ only in case collapse into one.
        if (value instanceof Collection<?>) {
            LinkedHashSet<String> result = new LinkedHashSet<>();
            for (Object obj : (Collection<?>) value) {
                if (obj != null) {
                    result.add(obj.toString().toLowerCase());
                }
            }
            return result;
        }
        return Set.of();
    }
    
    /**
     * Convert object to string.
     */
    private String asString(Object value, String defaultValue) {
        // Null and blank values both fall back to the default, so a form named "   " is treated as
        // "default".
        if (value == null) return defaultValue;
        String str = value.toString();
        return str.isBlank() ? defaultValue : str;
    }
    
    /**
     * Parse evolution target species from result.
     */
    private String parseEvolutionTargetSpecies(Object result) {
        // Keeps the part after the namespace and then normalizes it, so the result matches the
        // normalized speciesByName keys.
        if (result == null) return null;
        
        // The result's getSpecies value is converted with toString, so "cobblemon:ivysaur" becomes
        // "ivysaur" before normalization; any missing step returns null.
        Object species = invokeNoArg(result, "getSpecies");
        if (species == null) return null;
        
        String speciesStr = species.toString();
        
        // Handle ResourceLocation format (namespace:path)
        if (speciesStr.contains(":")) {
            // Only the text after the first colon is kept.
            speciesStr = speciesStr.substring(speciesStr.indexOf(':') + 1);
        }
        
        // Normalizing keeps the target consistent with the normalized keys used by
        // getFirstEvolutionForSpecies and the model id.
        return normalizeSpeciesName(speciesStr);
    }
    
    /**
     * Describe evolution requirements.
     */
    private List<String> describeRequirements(Object evolution) {
        // Returns an empty list when getRequirements is missing or does not return a collection.
        Object requirements = invokeNoArg(evolution, "getRequirements");
        if (!(requirements instanceof Collection<?>)) {
            return List.of();
        }
        
        List<String> lines = new ArrayList<>();
        for (Object req : (Collection<?>) requirements) {
            if (req == null) continue;
            
            // A class named ItemRequirement, for example, becomes "Item".
            String name = toFriendlyName(req.getClass().getSimpleName(), "Requirement");
            String rawName = req.getClass().getSimpleName();
            
            // Handle level requirement specially
            if ("LevelRequirement".equals(rawName)) {
                int minLevel = readIntValue(req, "minLevel", "getMinLevel", 1);
                int maxLevel = readIntValue(req, "maxLevel", "getMaxLevel", Integer.MAX_VALUE);
                // A minimum of 16 with a real maximum of 30 gives "Lv. 16-30"; with no maximum, or
                // a maximum not above the minimum, only "Lv. 16" is shown.
                if (maxLevel != Integer.MAX_VALUE && maxLevel > minLevel) {
                    lines.add("Lv. " + minLevel + "-" + maxLevel);
                } else {
                    lines.add("Lv. " + minLevel);
                }
                continue;
            }
            
            // Try to extract requirement fields
            List<String> details = new ArrayList<>();
            // Reflects over the requirement's own declared fields, whose order Java does not
            // define, and keeps up to two non-null number, boolean or string values as name=value
            // pairs.
            for (Field field : req.getClass().getDeclaredFields()) {
                // Static and compiler-generated fields are skipped because they are not
                // per-requirement data.
                if (Modifier.isStatic(field.getModifiers()) || field.isSynthetic()) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    Object value = field.get(req);
                    if (value == null) continue;
                    
                    // Fields holding other objects are skipped, which keeps the arrow label short
                    // and readable.
                    if (value instanceof Number || value instanceof Boolean || value instanceof String) {
                        details.add(field.getName() + "=" + value);
                    }
                } catch (Exception ignored) {}
                
                // The check follows each field, so collection stops as soon as two details are
                // found.
                if (details.size() >= 2) break;
            }
            
            // A requirement with no readable simple fields shows just its friendly name.
            if (details.isEmpty()) {
                lines.add(name);
            } else {
                lines.add(name + " (" + String.join(", ", details) + ")");
            }
        }
        
        return lines;
    }
    
    /**
     * Read integer value from object.
     */
    private int readIntValue(Object obj, String fieldName, String methodName, int defaultVal) {
        // Try method first
        try {
            // Prefers a public getter and falls back to the declared field, returning the default
            // when neither yields a Number; fractional values are truncated by intValue.
            Method method = obj.getClass().getMethod(methodName);
            Object value = method.invoke(obj);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Exception ignored) {}
        
        // Try field
        try {
            // getDeclaredField looks only at the object's own class, not at fields inherited from
            // superclasses.
            Field field = obj.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            Object value = field.get(obj);
            if (value instanceof Number) {
                return ((Number) value).intValue();
            }
        } catch (Exception ignored) {}
        
        return defaultVal;
    }
    
    /**
     * Normalize species name for model lookup.
     */
    private String normalizeSpeciesName(String species) {
        // Lowercases, drops a namespace prefix, then removes every character outside a to z and 0
        // to 9; "cobblemon:Mr. Mime" becomes "mrmime", and null becomes the empty string.
        String normalized = species == null ? "" : species.toLowerCase();
        if (normalized.contains(":")) {
            normalized = normalized.substring(normalized.indexOf(':') + 1);
        }
        // Because the result has no separators, names that differ only in punctuation or spacing
        // map to the same key.
        return normalized.replaceAll("[^a-z0-9]", "");
    }
    
    /**
     * Convert class name to friendly name.
     */
    private String toFriendlyName(String className, String suffixToRemove) {
        // Removes the suffix when present, then inserts a space wherever a capital follows a
        // lowercase letter: "LevelUpEvolution" becomes "Level Up"; runs of capitals stay together.
        String name = className;
        if (name.endsWith(suffixToRemove)) {
            name = name.substring(0, name.length() - suffixToRemove.length());
        }
        
        StringBuilder result = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            // Requiring a lowercase letter before the capital stops acronyms from being split
            // letter by letter.
            if (i > 0 && Character.isUpperCase(c) && Character.isLowerCase(name.charAt(i - 1))) {
                result.append(' ');
            }
            result.append(c);
        }
        return result.toString();
    }
    
    /**
     * Trim text to max length with ellipsis.
     */
    private String trimText(String text, int maxLen) {
        // Counts characters, not pixels; "Evolutions" with a limit of 9 becomes "Evolutio…", nine
        // characters including the ellipsis, and a limit of 0 or 1 gives just "…".
        if (text == null) return "";
        if (text.length() <= maxLen) return text;
        // Math.max stops a limit of 0 from producing a negative substring end.
        return text.substring(0, Math.max(0, maxLen - 1)) + "…";
    }

    /**
     * Returns the text unchanged when it fits; otherwise adds characters one at a time while the
     * text still fits beside the ellipsis, then appends "…".
     */
    private String trimToPixelWidth(String text, int maxWidth) {
        if (this.font.width(text) <= maxWidth) {
            return text;
        }
        String ellipsis = "…";
        int ellipsisWidth = this.font.width(ellipsis);
        // When even the ellipsis is wider than the limit the available width is 0 and the result
        // is just "…".
        int availableWidth = Math.max(0, maxWidth - ellipsisWidth);
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < text.length(); i++) {
            // Each step measures the whole prefix again, so long strings take a number of width
            // measurements that grows with the square of their length.
            StringBuilder next = new StringBuilder(out.toString()).append(text.charAt(i));
            if (this.font.width(next.toString()) > availableWidth) {
                break;
            }
            out.append(text.charAt(i));
        }
        // Adding the ellipsis to the StringBuilder converts it to a String through string
        // concatenation.
        return out + ellipsis;
    }

    /**
     * Scales the pose and divides the target coordinates by the same factor, so the text's
     * top-left lands at x, y in unscaled pixels.
     */
    private void drawScaledString(GuiGraphics graphics, String text, int x, int y, int color, float scale) {
        var pose = graphics.pose();
        pose.pushPose();
        pose.scale(scale, scale, 1.0f);
        // At scale 0.82, x = 100 becomes 122, which lands at about 100 after scaling.
        graphics.drawString(this.font, text, Math.round(x / scale), Math.round(y / scale), color, false);
        pose.popPose();
    }

    /**
     * Greedy word wrap by pixel width: words join a line while it fits, and a single word wider
     * than the limit is broken into character chunks that each fit; blank input gives an empty
     * list.
     */
    private List<String> wrapToPixelWidth(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        if (text == null || text.isBlank()) {
            return lines;
        }
        // Splitting on runs of whitespace after trimming collapses multiple spaces and newlines
        // into single breaks.
        String[] words = text.trim().split("\\s+");
        StringBuilder line = new StringBuilder();
        for (String word : words) {
            String candidate = line.isEmpty() ? word : line + " " + word;
            if (this.font.width(candidate) <= maxWidth) {
                line.setLength(0);
                line.append(candidate);
            } else {
                if (!line.isEmpty()) {
                    lines.add(line.toString());
                }
                // The word starts a new line when it fits alone; otherwise it is broken below.
                if (this.font.width(word) <= maxWidth) {
                    line.setLength(0);
                    line.append(word);
                } else {
                    String remaining = word;
                    while (!remaining.isEmpty()) {
                        // cut starts at 1 so every chunk takes at least one character, which
                        // guarantees the loop ends even when one character is wider than the
                        // limit.
                        int cut = 1;
                        while (cut < remaining.length() && this.font.width(remaining.substring(0, cut + 1)) <= maxWidth) {
                            cut++;
                        }
                        lines.add(remaining.substring(0, cut));
                        remaining = remaining.substring(cut);
                    }
                    // After a broken word the current line is empty, so the next word starts a
                    // fresh line.
                    line.setLength(0);
                }
            }
        }
        if (!line.isEmpty()) {
            lines.add(line.toString());
        }
        return lines;
    }

    /**
     * Drops any namespace, turns underscores into spaces and capitalizes: "minecraft:dark_forest"
     * becomes "Dark forest".
     */
    private String beautifyBiomeName(String id) {
        String value = id;
        if (value.contains(":")) {
            value = value.substring(value.indexOf(':') + 1);
        }
        value = value.replace('_', ' ');
        return capitalizeFirst(value);
    }

    /**
     * Builds the spawn cache on first use, then returns up to the limit of labels for the species'
     * normalized key, or an empty list.
     */
    private List<String> getTopSpawnLocationsForSpecies(String speciesName, int limit) {
        ensureSpawnBiomeCache();
        // normalizeSpeciesName already removes hyphens and spaces, so these replacements leave the
        // key unchanged.
        String key = normalizeSpeciesName(speciesName).replace("-", "").replace(" ", "");
        List<String> top = SPAWN_BIOME_TOP_CACHE.getOrDefault(key, List.of());
        // subList returns a view of the cached list rather than a new list.
        if (top.size() <= limit) {
            return top;
        }
        return top.subList(0, limit);
    }

    /**
     * Scores each species' spawnable biomes once from the world spawn pool: each Pokémon spawn
     * detail adds weight times percentage times a rarity factor to every biome it allows, and each
     * species keeps its four highest-scoring biome labels.
     */
    private void ensureSpawnBiomeCache() {
        if (spawnBiomeCacheBuilt) {
            return;
        }
        // The flag is set before work starts so concurrent or repeated calls do not rebuild, and a
        // failure is not retried.
        spawnBiomeCacheBuilt = true;
        SPAWN_BIOME_TOP_CACHE.clear();

        try {
            // Only the world spawn pool is read, so spawns defined elsewhere do not contribute.
            SpawnPool spawnPool = CobblemonSpawnPools.INSTANCE.getWORLD_SPAWN_POOL();
            Map<String, Map<String, Double>> speciesBiomeScore = new HashMap<>();

            for (SpawnDetail detail : spawnPool.getDetails()) {
                if (!(detail instanceof PokemonSpawnDetail pokemonSpawn)) {
                    continue;
                }

                String species = pokemonSpawn.getPokemon().getSpecies();
                if (species == null || species.isBlank()) {
                    continue;
                }

                String speciesKey = normalizeSpeciesName(species).replace("-", "").replace(" ", "");
                // Weights and percentages of zero or less count as 1.
                float detailWeight = detail.getWeight() > 0 ? detail.getWeight() : 1.0f;
                double detailPct = detail.getPercentage() > 0 ? detail.getPercentage() : 1.0;
                // Rarer buckets scale the score down, so common spawns outrank rare ones in the
                // same biome.
                double bucketWeight = bucketFactor(detail.getBucket().getName());
                // A detail with weight 10, no percentage and the rare bucket adds 10 * 1.0 * 0.35
                // = 3.5 to each of its biomes.
                double rawWeight = detailWeight * detailPct * bucketWeight;

                // Details whose biome set cannot be read or is empty are skipped, since they add
                // no labels.
                Set<ResourceLocation> validBiomes = getValidBiomes(detail);
                if (validBiomes.isEmpty()) {
                    continue;
                }

                Map<String, Double> biomeScores = speciesBiomeScore.computeIfAbsent(speciesKey, k -> new HashMap<>());
                for (ResourceLocation biome : validBiomes) {
                    String biomeText = formatBiomeLabel(biome);
                    // Scores are keyed by display label, so two biome ids that format to the same
                    // text merge their scores.
                    biomeScores.merge(biomeText, rawWeight, Double::sum);
                }
            }

            for (Map.Entry<String, Map<String, Double>> speciesEntry : speciesBiomeScore.entrySet()) {
                List<Map.Entry<String, Double>> sorted = new ArrayList<>(speciesEntry.getValue().entrySet());
                // Sorts highest score first; ties keep the iteration order of the HashMap, which
                // is not defined.
                sorted.sort((a, b) -> Double.compare(b.getValue(), a.getValue()));

                List<String> top = new ArrayList<>();
                for (Map.Entry<String, Double> biomeEntry : sorted) {
                    // Four labels are kept though the dex line shows three.
                    if (top.size() >= 4) {
                        break;
                    }
                    top.add(biomeEntry.getKey());
                }
                SPAWN_BIOME_TOP_CACHE.put(speciesEntry.getKey(), top);
            }
        } catch (Exception e) {
            // A failure partway leaves the species processed so far out of the cache, and every
            // lookup falls back to recorded biomes.
            CobblemonSnap.LOGGER.debug("SNAP: Failed to build spawn biome cache: {}", e.getMessage());
        }
    }

    /**
     * Reads the validBiomes field declared on SpawnDetail itself through reflection, keeping only
     * ResourceLocation elements in their original order; any failure gives an empty set.
     */
    private Set<ResourceLocation> getValidBiomes(SpawnDetail detail) {
        try {
            // getDeclaredField does not search subclasses or superclasses, so the field must be
            // declared exactly on SpawnDetail.
            Field field = SpawnDetail.class.getDeclaredField("validBiomes");
            field.setAccessible(true);
            Object value = field.get(detail);
            if (value instanceof Set<?> raw) {
                LinkedHashSet<ResourceLocation> out = new LinkedHashSet<>();
                for (Object o : raw) {
                    if (o instanceof ResourceLocation rl) {
                        out.add(rl);
                    }
                }
                return out;
            }
        } catch (Exception ignored) {
        }
        return Set.of();
    }

    /**
     * Maps a bucket name to a score multiplier; a null or unrecognised name counts as 1.0.
     */
    private double bucketFactor(String bucket) {
        if (bucket == null) {
            return 1.0;
        }
        // Lowercasing and turning hyphens into underscores lets "Ultra-Rare" match "ultra_rare",
        // giving 0.15.
        return switch (bucket.toLowerCase(Locale.ROOT).replace('-', '_')) {
            case "ultra_rare" -> 0.15;
            case "rare" -> 0.35;
            case "uncommon" -> 0.60;
            default -> 1.0;
        };
    }

    /**
     * Vanilla biomes use the game's translated name when one exists; other ids, or vanilla ids
     * without a translation, go through beautifyBiomeName.
     */
    private String formatBiomeLabel(ResourceLocation biomeId) {
        String namespace = biomeId.getNamespace();
        String path = biomeId.getPath();
        if ("minecraft".equals(namespace)) {
            String key = "biome.minecraft." + path;
            String translated = Component.translatable(key).getString();
            // Component.translatable returns the key itself when the key has no translation, so
            // equality with the key means no translation was found.
            if (!translated.equals(key)) {
                return translated;
            }
        }
        // The full id is passed, and beautifyBiomeName strips the namespace, so "mod:sunny_reef"
        // becomes "Sunny reef".
        return beautifyBiomeName(biomeId.toString());
    }

    /**
     * Builds the view for the first evolution of a species' standard form, found under its
     * normalized key, or returns null at any missing step.
     */
    private DexEvolutionView getFirstEvolutionForSpecies(String speciesName) {
        Object speciesObj = speciesByName.get(normalizeSpeciesName(speciesName));
        if (speciesObj == null) {
            return null;
        }
        try {
            Object standardForm = invokeNoArg(speciesObj, "getStandardForm");
            Collection<?> evolutions = asCollection(invokeNoArg(standardForm, "getEvolutions"));
            if (evolutions.isEmpty()) {
                return null;
            }
            // Takes whichever evolution the collection's iterator returns first, so for branching
            // species the choice follows registry order.
            Object evolution = evolutions.iterator().next();
            Object result = invokeNoArg(evolution, "getResult");
            String targetSpecies = parseEvolutionTargetSpecies(result);
            if (targetSpecies == null || targetSpecies.isBlank()) {
                return null;
            }
            Set<String> targetAspects = asStringSet(invokeNoArg(result, "getAspects"));
            String method = toFriendlyName(evolution.getClass().getSimpleName(), "Evolution");
            List<String> requirements = describeRequirements(evolution);
            return new DexEvolutionView(targetSpecies, targetAspects, method, requirements);
        } catch (Exception ignored) {
            return null;
        }
    }
    
    // ==================== GALLERY VIEW ====================
    
    /**
     * Open the photo gallery for a species.
     */
    public void openGallery(SnapdexEntryData entry) {
        // The view opens at once with an empty list; the server's reply arrives later through
        // setGalleryPhotos, and until then the grid shows empty slots and a count of 0.
        this.inGalleryMode = true;
        this.inDexMode = false;
        this.galleryEntry = entry;
        this.galleryPhotos.clear();
        this.galleryPhotosLoaded = false;
        this.galleryPage = 0;
        this.hoveredEntry = null;
        this.selectedPhoto = null;
        this.expandedPhoto = null;
        
        // Request photos from server
        ClientPacketHandler.sendToServer(new RequestPhotoGalleryPacket(entry.species()));
    }
    
    /**
     * Delete a photo from the gallery and sync with server.
     */
    private void deletePhoto(PhotoData photo) {
        // Sends the delete request and removes the photo locally at once, without waiting for the
        // server to confirm.
        CobblemonSnap.LOGGER.info("SNAP CLIENT: Requesting deletion of photo {}", photo.photoId());
        
        // Send deletion request to server
        ClientPacketHandler.sendToServer(new DeletePhotoPacket(photo.photoId(), photo.species()));
        
        // Remove from local list immediately for responsive UI
        galleryPhotos.remove(photo);
        selectedPhoto = null;
        if (expandedPhoto != null && expandedPhoto.equals(photo)) {
            expandedPhoto = null;
        }
        
        // Recalculate max pages
        int galleryPhotosPerPage = 8;
        // Recomputes pages at 8 per page, so deleting one of 9 photos gives ceil(8 / 8) = 1 page.
        galleryMaxPages = Math.max(1, (int) Math.ceil((double) galleryPhotos.size() / galleryPhotosPerPage));
        // If the current page no longer exists, for example page index 1 after dropping to one
        // page, the view moves to the last remaining page.
        if (galleryPage >= galleryMaxPages) {
            galleryPage = Math.max(0, galleryMaxPages - 1);
        }
        
        // Show feedback to user
        if (minecraft != null && minecraft.player != null) {
            // Passing true shows the message in the action bar above the hotbar instead of the
            // chat log.
            minecraft.player.displayClientMessage(
                Component.literal("Photo deleted")
                    .withColor(0xFFAA4A), true);
        }
    }
    
    /**
     * Set gallery photos (called from ClientPacketHandler).
     */
    public void setGalleryPhotos(List<PhotoData> photos) {
        // Copies the incoming list so sorting and local deletions do not touch the caller's list.
        this.galleryPhotos = new ArrayList<>(photos);
        this.galleryPhotosLoaded = true;
        
        // Sort by score
        this.galleryPhotos.sort((a, b) -> Integer.compare(b.totalScore(), a.totalScore()));
        
        // Calculate pages (8 photos per page - 4x2 grid)
        int photosPerPage = 8;
        // Counts pages from the incoming list, which has the same size as the copy; 17 photos give
        // ceil(2.125) = 3 pages and an empty list gives 1.
        this.galleryMaxPages = Math.max(1, (int) Math.ceil((double) photos.size() / photosPerPage));
        this.galleryPage = 0; // Reset to first page
    }
    
    /**
     * Render the gallery view (full screen replacement).
     */
    private void renderGalleryView(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        // Cleared every frame and set again only when the mouse is over a filled photo slot.
        hoveredPhoto = null;
        
        // Back button
        String backText = "< Back";
        int backX = contentX + 8;
        int backY = contentY + 7;
        int backW = this.font.width(backText) + 12;
        int backH = 14;
        
        boolean hoveredBack = mouseX >= backX && mouseX < backX + backW && 
                              mouseY >= backY && mouseY < backY + backH;
        int buttonBg = hoveredBack ? COLOR_SLOT_HOVER : COLOR_SLOT_EMPTY;
        graphics.fill(backX, backY, backX + backW, backY + backH, buttonBg);
        graphics.fill(backX, backY, backX + backW, backY + 1, 0x30FFFFFF);
        if (hoveredBack) {
            for (int g = 2; g > 0; g--) {
                int alpha = (50 * g) / 2;
                int glowColor = (alpha << 24) | 0x5AB9FF;
                graphics.fill(backX - g, backY - g, backX + backW + g, backY - g + 1, glowColor); // Top
                graphics.fill(backX - g, backY + backH + g - 1, backX + backW + g, backY + backH + g, glowColor); // Bottom
                graphics.fill(backX - g, backY - g, backX - g + 1, backY + backH + g, glowColor); // Left
                graphics.fill(backX + backW + g - 1, backY - g, backX + backW + g, backY + backH + g, glowColor); // Right
            }
        }
        graphics.renderOutline(backX, backY, backW, backH, hoveredBack ? COLOR_ACCENT : COLOR_BORDER);
        graphics.drawString(this.font, backText, backX + 6, backY + 3, hoveredBack ? COLOR_ACCENT : COLOR_TEXT, false);
        
        // Title with glow effect
        if (galleryEntry != null) {
            String title = capitalizeFirst(galleryEntry.species()) + " Gallery";
            int titleWidth = this.font.width(title);
            // The title is centred on the full content width, since the gallery has no sidebar.
            int titleX = contentX + (guiWidth - 28) / 2 - titleWidth / 2;
            
            // Soft glow behind text
            long time = System.currentTimeMillis();
            // The pulse runs from 0.4 to 1.0, so glow alpha varies between 24 and 60.
            float glowPulse = (float) (Math.sin(time / 800.0) * 0.3 + 0.7);
            int glowAlpha = (int)(60 * glowPulse);
            int glowCol = (glowAlpha << 24) | 0x5AB9FF;
            
            // Drawing the title one pixel left and right in the translucent colour, then in the
            // accent colour on top, produces a soft horizontal halo.
            graphics.drawString(this.font, title, titleX - 1, contentY + 5, glowCol, false);
            graphics.drawString(this.font, title, titleX + 1, contentY + 5, glowCol, false);
            graphics.drawString(this.font, title, titleX, contentY + 5, COLOR_ACCENT, false);
            
            // Photo count
            String countText = galleryPhotos.size() + " Photo" + (galleryPhotos.size() != 1 ? "s" : "");
            // The count follows the local list, so it drops as soon as a photo is deleted.
            graphics.drawString(this.font, countText, titleX, contentY + 18, COLOR_TEXT_DIM, false);
        }
        
        // Expanded photo view
        if (expandedPhoto != null) {
            // The expanded view replaces the grid, the delete button and the tooltips; the back
            // button and title stay visible.
            renderExpandedGalleryPhoto(graphics, mouseX, mouseY, partialTick, contentX, contentY);
            return;
        }
        
        // Delete button for selected photo
        if (selectedPhoto != null) {
            // The button is drawn only while a photo is selected, matching the condition
            // mouseClicked checks.
            int screenW = guiWidth - 28;
            String deleteText = "Delete Photo";
            int deleteW = this.font.width(deleteText) + 20;
            int deleteX = contentX + screenW - deleteW - 10;
            int deleteY = contentY + 5;
            int deleteH = 16;
            
            boolean hoveredDelete = mouseX >= deleteX && mouseX < deleteX + deleteW && 
                                    mouseY >= deleteY && mouseY < deleteY + deleteH;
            int deleteBg = hoveredDelete ? 0xFFFF4444 : 0xFFCC3333;
            
            // Fill button
            graphics.fill(deleteX, deleteY, deleteX + deleteW, deleteY + deleteH, deleteBg);
            // Red border
            graphics.renderOutline(deleteX, deleteY, deleteW, deleteH, 0xFFFF0000);
            // Text
            graphics.drawCenteredString(this.font, deleteText, deleteX + deleteW / 2, deleteY + 4, COLOR_TEXT);
        }
        
        // Photo grid (4x2)
        int gallerySlotSize = 85;
        int gallerySpacing = 8; // Space between photos
        int galleryCols = 4;
        int galleryRows = 2;
        int screenW = guiWidth - 28;
        int galleryGridW = galleryCols * gallerySlotSize + (galleryCols - 1) * gallerySpacing;
        // Centres the 364-pixel grid in the 416-pixel content width, 26 pixels from the left edge.
        int galleryStartX = contentX + (screenW - galleryGridW) / 2;
        int galleryStartY = contentY + 45;
        
        int photosPerPage = galleryCols * galleryRows;
        int startIdx = galleryPage * photosPerPage;
        
        for (int row = 0; row < galleryRows; row++) {
            for (int col = 0; col < galleryCols; col++) {
                int photoIdx = startIdx + row * galleryCols + col;
                int px = galleryStartX + col * (gallerySlotSize + gallerySpacing);
                int py = galleryStartY + row * (gallerySlotSize + gallerySpacing);
                
                if (photoIdx < galleryPhotos.size()) {
                    PhotoData photo = galleryPhotos.get(photoIdx);
                    boolean hovered = mouseX >= px && mouseX < px + gallerySlotSize && 
                                      mouseY >= py && mouseY < py + gallerySlotSize;
                    // photo.equals(selectedPhoto) is called on the non-null photo, so a null
                    // selection simply returns false.
                    boolean isSelected = photo.equals(selectedPhoto);
                    
                    if (hovered) {
                        hoveredPhoto = photo;
                    }
                    
                    renderGalleryPhoto(graphics, px, py, gallerySlotSize, photo, hovered, isSelected, partialTick);
                } else {
                    // Empty slot
                    graphics.fill(px, py, px + gallerySlotSize, py + gallerySlotSize, COLOR_SLOT_EMPTY);
                    graphics.renderOutline(px, py, gallerySlotSize, gallerySlotSize, COLOR_ACCENT);
                    
                    // Show "---" for empty slots
                    String dashText = "---";
                    int dashWidth = this.font.width(dashText);
                    graphics.drawString(this.font, dashText, px + gallerySlotSize / 2 - dashWidth / 2, py + gallerySlotSize / 2 - 4, COLOR_TEXT_DIM, false);
                }
            }
        }
        
        // Page navigation if multiple pages
        if (galleryPhotos.size() > photosPerPage) {
            // Paging is drawn only with more than 8 photos; with 8 or fewer, galleryMaxPages is 1
            // and the click handler's arrow checks cannot fire.
            int footerY = contentY + guiHeight - 28 - 25;
            int centerX = contentX + (guiWidth - 28) / 2;
            
            String pageText = "Page " + (galleryPage + 1) + " / " + galleryMaxPages;
            graphics.drawCenteredString(this.font, pageText, centerX, footerY, COLOR_TEXT);
            
            // Arrows
            if (galleryPage > 0) {
                String arrow = "◀";
                int arrowX = centerX - 40;
                boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10 &&
                                     mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
            
            if (galleryPage < galleryMaxPages - 1) {
                String arrow = "▶";
                int arrowX = centerX + 40;
                boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10 &&
                                     mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
        }
        
        // Tooltip for hovered photo
        if (hoveredPhoto != null && selectedPhoto == null) {
            renderPhotoTooltip(graphics, mouseX, mouseY);
        } else if (selectedPhoto != null) {
            // Show selection hint
            String hint = "Click Delete button to remove this photo";
            int hintWidth = this.font.width(hint);
            // The hint is centred under the mouse, 20 pixels below it, and moves with the cursor.
            int hintX = mouseX - hintWidth / 2;
            int hintY = mouseY + 20;
            graphics.fill(hintX - 4, hintY - 2, hintX + hintWidth + 4, hintY + 10, 0xE0000000);
            graphics.drawString(this.font, hint, hintX, hintY, COLOR_WARNING, false);
        }
    }
    
    /**
     * Render an expanded photo view.
     */
    private void renderExpandedGalleryPhoto(GuiGraphics graphics, int mouseX, int mouseY, float partialTick, int contentX, int contentY) {
        // The expanded area is 416 - 20 = 396 wide and 274 - 40 = 234 tall at the default size.
        int screenW = guiWidth - 28;
        int screenH = guiHeight - 28;
        
        // Photo area
        int expandedX = contentX + 10;
        int expandedY = contentY + 30;
        int expandedW = screenW - 20;
        // The area sits 30 pixels below the content top, under the title and photo count.
        int expandedH = screenH - 40;
        
        // Draw border
        graphics.fill(expandedX, expandedY, expandedX + expandedW, expandedY + expandedH, COLOR_SLOT_EMPTY);
        graphics.renderOutline(expandedX, expandedY, expandedW, expandedH, COLOR_ACCENT);
        
        // Try to load and render the actual photo texture
        ResourceLocation photoTexture = PhotoTextureManager.getPhotoTexture(expandedPhoto.photoId());
        // With a texture the photo is fitted inside the area; without one the slot rendering is
        // drawn enlarged instead.
        if (photoTexture != null) {
            // Render the photo texture fitted into the area
            RenderSystem.setShaderTexture(0, photoTexture);
            RenderSystem.enableBlend();
            
            // Assume a 16:9 aspect ratio for photos
            float photoAspect = 16f / 9f;
            float areaAspect = (float) expandedW / expandedH;
            
            int drawW, drawH;
            int drawX = 0, drawY = 0;
            
            // The 396 by 234 area has aspect 1.69, below 16:9's 1.78, so the photo fits the width:
            // 396 by 222 pixels, 6 pixels down from the top.
            if (photoAspect > areaAspect) {
                // Photo is wider, fit to width
                drawW = expandedW;
                drawH = (int)(expandedW / photoAspect);
                drawY = (expandedH - drawH) / 2;
            } else {
                // Photo is taller, fit to height
                drawH = expandedH;
                drawW = (int)(expandedH * photoAspect);
                drawX = (expandedW - drawW) / 2;
            }
            
            // Draw the photo
            graphics.blit(photoTexture,
                expandedX + drawX, expandedY + drawY,
                0, 0f, 0f, drawW, drawH, drawW, drawH);
            
            // Blending is turned off again so later GUI drawing is not affected.
            RenderSystem.disableBlend();
        } else {
            // Fallback: show the gallery slot rendering enlarged
            int modelSize = Math.min(expandedW, expandedH);
            // The fallback uses the largest centred square, 234 pixels at the default size.
            int modelX = expandedX + (expandedW - modelSize) / 2;
            int modelY = expandedY + (expandedH - modelSize) / 2;
            
            // The fallback calls the slot renderer with hover and selection off, which itself
            // tries the texture again before drawing a model.
            renderGalleryPhoto(graphics, modelX, modelY, modelSize, expandedPhoto, false, false, partialTick);
        }
        
        // Close hint
        String closeHint = "Left click anywhere to close";
        int hintW = this.font.width(closeHint);
        int hintX = contentX + (screenW - hintW) / 2;
        int hintY = contentY + screenH - 14;
        
        // Shadow
        graphics.fill(hintX - 4, hintY - 2, hintX + hintW + 4, hintY + 10, 0xC0000000);
        graphics.drawString(this.font, closeHint, hintX, hintY, COLOR_TEXT, false);
    }
    
    /**
     * Render a single gallery photo slot.
     */
    private void renderGalleryPhoto(GuiGraphics graphics, int x, int y, int size, PhotoData photo, 
                                    boolean hovered, boolean selected, float partialTick) {
        // Background based on state
        int bgColor = selected ? 0xFF5A5AFF : (hovered ? COLOR_TAB_ACTIVE : COLOR_SLOT_EMPTY);
        // Selected slots get a blue-violet fill, hovered ones the active-tab fill, and others the
        // empty-slot fill.
        graphics.fill(x, y, x + size, y + size, bgColor);

        if (selected) {
            long time = System.currentTimeMillis();
            // A sine of time / 500 ms gives a pulse of about 3.1 seconds, and alpha runs from 80
            // to 140.
            float glowStrength = (float) (Math.sin(time / 500.0) * 0.5 + 0.5);
            int alpha = (int) (80 + glowStrength * 60);
            for (int g = 3; g > 0; g--) {
                // g = 3, the outermost ring, gets the full alpha, g = 2 half and g = 1 a third.
                int a = alpha / (4 - g);
                int gc = (a << 24) | 0x5AB9FF;
                graphics.fill(x - g, y - g, x + size + g, y - g + 1, gc);
                graphics.fill(x - g, y + size + g - 1, x + size + g, y + size + g, gc);
                graphics.fill(x - g, y - g, x - g + 1, y + size + g, gc);
                graphics.fill(x + size + g - 1, y - g, x + size + g, y + size + g, gc);
            }
            
            // Selected border
            graphics.renderOutline(x, y, size, size, COLOR_ACCENT);
        } else {
            // Static border box
            graphics.renderOutline(x, y, size, size, COLOR_ACCENT);
            
            if (hovered) {
                long time = System.currentTimeMillis();
                float hoverGlow = (float) (Math.sin(time / 400.0) * 0.5 + 0.5);
                int glowAlpha = (int)(30 + hoverGlow * 30);
                int glowCol = (glowAlpha << 24) | 0x5AB9FF;
                // Soft glow around the slot
                graphics.fill(x - 1, y - 1, x + size + 1, y, glowCol);
                graphics.fill(x - 1, y + size, x + size + 1, y + size + 1, glowCol);
                graphics.fill(x - 1, y, x, y + size, glowCol);
                graphics.fill(x + size, y, x + size + 1, y + size, glowCol);
            }
        }
        
        // Try to load and render photo texture
        ResourceLocation photoTexture = PhotoTextureManager.getPhotoTexture(photo.photoId());
        if (photoTexture != null) {
            // Render actual screenshot - ensures aspect ratio is maintained
            RenderSystem.setShaderTexture(0, photoTexture);
            RenderSystem.enableBlend();
            
            // Make sure the texture is known to the texture manager
            TextureManager textureManager = Minecraft.getInstance().getTextureManager();
            textureManager.getTexture(photoTexture);
            
            // Keep the aspect ratio within the BOX
            float aspectRatio = (float) 16 / 9;
            int renderW, renderH;
            int offsetX = 0, offsetY = 0;
            
            // The ratio is the constant 16/9, so the wide branch is always taken; in an 85-pixel
            // slot the image is 85 by 47 and sits 19 pixels from the top.
            if (aspectRatio > 1.0f) {
                // Photo is wider
                renderW = size;
                // Integer truncation gives 85 / 1.78 = 47.8, rounded down to 47.
                renderH = (int)(size / aspectRatio);
                offsetY = (size - renderH) / 2;
            } else {
                // Photo is taller
                renderH = size;
                renderW = (int)(size * aspectRatio);
                offsetX = (size - renderW) / 2;
            }
            
            // Passing the draw size as the texture size makes blit sample the full texture
            // stretched into the rectangle.
            graphics.blit(photoTexture, x + offsetX, y + offsetY, 0, 0f, 0f, renderW, renderH, renderW, renderH);
            
            RenderSystem.disableBlend();
        } else {
            // Fallback: render 3D model
            PoseStack pose = null;
            boolean posePushed = false;
            try {
                ResourceLocation speciesId = ResourceLocation.fromNamespaceAndPath("cobblemon", normalizeSpeciesName(photo.species()));
                // Keying the model state by photo id gives each gallery slot its own animation
                // state, separate from the grid's keys.
                String stateKey = photo.photoId().toString();
                
                FloatingState modelState = pokemonModelStates.computeIfAbsent(stateKey, k -> new FloatingState());
                Set<String> aspects = photo.isShiny() ? Set.of("shiny") : Set.of();
                modelState.setCurrentAspects(aspects);
                
                if (drawProfilePokemonMethod != null) {
                    pose = graphics.pose();
                    Quaternionf rotation = new Quaternionf();
                    rotation.rotationXYZ((float) Math.toRadians(13), (float) Math.toRadians(35), 0);
                    int paramCount = drawProfilePokemonMethod.getParameterCount();
                    Object[] args = buildModelRenderArgs(paramCount, speciesId, pose, rotation, modelState, partialTick, 1f, 1f, 1f, 1f);
                    
                    pose.pushPose();
                    posePushed = true;
                    // The model is anchored 6 pixels below the slot's centre at z = 100 and scaled
                    // 2.8 times.
                    pose.translate(x + size / 2.0, y + size / 2.0 + 6, 100);
                    pose.scale(2.8f, 2.8f, 1.0f);
                    drawProfilePokemonMethod.invoke(null, args);
                    pose.popPose();
                    posePushed = false;
                }
            } catch (Exception e) {
                if (posePushed && pose != null) {
                    try {
                        pose.popPose();
                    } catch (Exception ignored) {
                    }
                }
                // Fallback text
                String noPhoto = "No Photo";
                // The "No Photo" text is drawn only when model drawing throws, not when the helper
                // is simply missing, in which case the slot shows only its overlays.
                int noPhotoW = this.font.width(noPhoto);
                graphics.drawString(this.font, noPhoto, x + size / 2 - noPhotoW / 2, y + size / 2 - 4, COLOR_TEXT_DIM, false);
            }
        }
        
        // Score indicator - top left
        ScoreRank rank = ScoreRank.fromScore(photo.totalScore());
        // Rank colour is forced opaque before filling the score badge.
        int rankColor = rank.getColor() | 0xFF000000;
        
        // Score badge
        String scoreText = String.valueOf(photo.totalScore());
        // The badge is 3 pixels wider than the score text and 7 pixels tall, at the slot's
        // top-left corner.
        int scoreWidth = this.font.width(scoreText) + 3;
        graphics.fill(x + 2, y + 2, x + 2 + scoreWidth, y + 9, rankColor);
        graphics.drawString(this.font, scoreText, x + 3, y + 2, COLOR_TEXT, false);
        
        // Shiny indicator - top right
        if (photo.isShiny()) {
            graphics.drawString(this.font, "★", x + size - 9, y + 2, COLOR_SHINY, false);
        }
        
        // Selected check mark - bottom right
        if (selected) {
            graphics.drawString(this.font, "✓", x + size - 9, y + size - 9, COLOR_ACCENT, false);
        }
    }
    
    /**
     * Render tooltip for a hovered photo.
     */
    private void renderPhotoTooltip(GuiGraphics graphics, int mouseX, int mouseY) {
        // Lines and colours are built in step, one colour per line, for renderCustomTooltip.
        List<String> lines = new ArrayList<>();
        List<Integer> colors = new ArrayList<>();
        
        // rank visual
        ScoreRank rank = ScoreRank.fromScore(hoveredPhoto.totalScore());
        int rankColor = rank.getColor() | 0xFF000000;
        
        lines.add("Score: " + hoveredPhoto.totalScore() + " (" + rank.getDisplayName() + ")");
        colors.add(rankColor);
        
        lines.add("Distance: " + String.format("%.1f", hoveredPhoto.distance()) + "m");
        colors.add(0xFFAADDEE);
        
        lines.add("Pose: " + capitalizeFirst(hoveredPhoto.poseType()));
        colors.add(0xFF9988FF);
        
        String activity = hoveredPhoto.activity();
        // Blank activities and the literal "none", in any case, are left out of the tooltip.
        if (activity != null && !activity.isEmpty() && !activity.equalsIgnoreCase("none")) {
            lines.add("Activity: " + capitalizeFirst(activity));
            colors.add(0xFFFFCC88);
        }
        
        if (hoveredPhoto.isFacingCamera()) {
            lines.add("✔ Facing Camera");
            colors.add(COLOR_SUCCESS);
        }
        
        if (hoveredPhoto.isShiny()) {
            lines.add("★ Shiny!");
            colors.add(COLOR_SHINY);
        }
        
        lines.add("");
        colors.add(COLOR_TEXT);
        lines.add("Left-Click: Expand");
        colors.add(COLOR_ACCENT);
        lines.add("Right-Click: Mark for Delete");
        colors.add(COLOR_WARNING);
        
        // The empty line added above becomes the separator between the photo facts and the click
        // hints.
        renderCustomTooltip(graphics, lines, colors, mouseX, mouseY);
    }

    /**
     * Called when task data syncs; resetting the page count to 1 lets the next render recompute it
     * from the fresh definitions, and refiltering keeps grid state consistent.
     */
    public void onTasksSynced() {
        this.tasksMaxPages = 1;
        applyFiltersAndSort();
    }

    /**
     * Draws up to four task rows per page, each with title, description, a progress bar, a reward
     * line and a state-dependent button, with paging under the panel; handleTaskClick repeats the
     * same geometry.
     */
    private void renderTasksPanel(GuiGraphics graphics, int mouseX, int mouseY, int contentX, int contentY) {
        // The grid is not drawn on this tab, so hoveredEntry is cleared here instead, keeping the
        // entry tooltip and entry clicks off.
        hoveredEntry = null;

        int screenW = guiWidth - 28;
        int panelX = contentX + 10;
        int panelY = contentY + HEADER_HEIGHT;
        // The panel is 416 - 140 - 20 = 256 pixels wide, ending 10 pixels left of the sidebar.
        int panelW = screenW - SIDEBAR_WIDTH - 20;
        // At the default size the panel is 302 - 28 - 50 - 30 = 194 pixels tall.
        int panelH = guiHeight - 28 - HEADER_HEIGHT - 30;

        graphics.fill(panelX, panelY, panelX + panelW, panelY + panelH, COLOR_SCREEN_DARK);
        graphics.renderOutline(panelX, panelY, panelW, panelH, COLOR_BORDER);

        int tasksPerPage = 4;
        int rowPadding = 4;
        // Rows share the panel height minus 12 pixels of margin and three 4-pixel gaps: (194 - 12
        // - 12) / 4 = 42, so rows start 46 pixels apart.
        int rowHeight = (panelH - 12 - rowPadding * (tasksPerPage - 1)) / tasksPerPage;
        int rowStride = rowHeight + rowPadding;

        List<TaskDefinition> tasks = ClientPacketHandler.getCachedTaskDefinitions();
        // Paging is recomputed from the cached definitions every frame, so it follows task syncs
        // without a separate hook.
        tasksMaxPages = Math.max(1, (int) Math.ceil(tasks.size() / (double) tasksPerPage));
        // The stored page is clamped in case the task list shrank since the last frame.
        tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));

        int startIndex = tasksPage * tasksPerPage;
        for (int i = 0; i < tasksPerPage; i++) {
            int taskIndex = startIndex + i;
            if (taskIndex >= tasks.size()) {
                break;
            }

            TaskDefinition task = tasks.get(taskIndex);
            int rowY = panelY + 6 + i * rowStride;
            // A task with no cached progress counts as 0 progress, not completed and not claimed.
            TaskProgressData progress = ClientPacketHandler.getCachedTaskProgress(task.getId());
            int progressValue = progress != null ? progress.progress() : 0;
            boolean completed = progress != null && progress.completed();
            boolean rewardClaimed = progress != null && progress.rewardClaimed();

            TaskTrigger trigger = task.getTrigger();
            // The target is at least 1, which avoids dividing by zero for triggers with an amount
            // of 0.
            int target = Math.max(1, trigger.getAmount());
            // Displayed progress is capped at the target, so 7 of 5 reads "5/5" with a full bar.
            int shownProgress = Math.min(progressValue, target);

            int titleColor = completed ? COLOR_SUCCESS : COLOR_ACCENT;
            graphics.drawString(this.font, task.getTitle(), panelX + 8, rowY, titleColor, false);
            graphics.drawString(this.font, task.getDescription(), panelX + 8, rowY + 10, COLOR_TEXT_DIM, false);

            int barX = panelX + 8;
            int barY = rowY + 22;
            int barW = panelW - 80;
            int barH = 8;
            graphics.fill(barX, barY, barX + barW, barY + barH, COLOR_SLOT_EMPTY);
            graphics.fill(barX, barY + barH - 1, barX + barW, barY + barH, 0x40000000);
            // The bar is 256 - 80 = 176 pixels wide; 3 of 5 fills 105 pixels.
            int fillW = (int) (barW * (shownProgress / (float) target));
            int fillColor = completed ? COLOR_SUCCESS : COLOR_ACCENT;
            graphics.fill(barX, barY, barX + fillW, barY + barH, fillColor);
            if (fillW > 0) {
                graphics.fill(barX, barY, barX + fillW, barY + 2, 0x40FFFFFF);
            }
            graphics.renderOutline(barX, barY, barW, barH, COLOR_BORDER);

            String progressText = shownProgress + "/" + target;
            graphics.drawString(this.font, progressText, barX + barW + 4, barY - 1, COLOR_TEXT_DIM, false);

            String rewardText = buildRewardText(task.getReward());
            float rewardScale = 0.8f;
            int rewardMaxWidth = panelW - 16;
            // The reward line is drawn at 0.8 scale, so 240 available pixels allow 300 unscaled
            // font pixels before trimming.
            int rewardMaxPixels = Math.round(rewardMaxWidth / rewardScale);
            String trimmedReward = trimToPixelWidth(rewardText, rewardMaxPixels);
            drawScaledString(graphics, trimmedReward, panelX + 8, rowY + 32, COLOR_TEXT_DIM, rewardScale);

            int buttonW = 52;
            int buttonH = 10;
            int buttonX = panelX + panelW - buttonW - 6;
            int buttonY = rowY + 1;

            // Item-collection tasks show Collect until completed; other tasks show Claim once
            // completed and unclaimed, and Claimed afterwards, and in-progress tasks of other
            // kinds get no button.
            if (trigger.getType() == TaskTriggerType.COLLECT_ITEM && !completed) {
                boolean hover = mouseX >= buttonX && mouseX < buttonX + buttonW
                    && mouseY >= buttonY && mouseY < buttonY + buttonH;
                int bg = hover ? COLOR_ACCENT : COLOR_ACCENT_DARK;
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, bg);
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + 1, 0x30FFFFFF);
                if (hover) {
                    for (int g = 2; g > 0; g--) {
                        int alpha = 50 * g / 2;
                        int gc = alpha << 24 | 0x5AB9FF;
                        graphics.fill(buttonX - g, buttonY - g, buttonX + buttonW + g, buttonY - g + 1, gc);
                        graphics.fill(buttonX - g, buttonY + buttonH + g - 1, buttonX + buttonW + g, buttonY + buttonH + g, gc);
                        graphics.fill(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonH + g, gc);
                        graphics.fill(buttonX + buttonW + g - 1, buttonY - g, buttonX + buttonW + g, buttonY + buttonH + g, gc);
                    }
                }
                graphics.renderOutline(buttonX, buttonY, buttonW, buttonH, hover ? COLOR_ACCENT : COLOR_BORDER);
                graphics.drawCenteredString(this.font, "Collect", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT);
            } else if (completed && !rewardClaimed) {
                // The claim button uses green shades so it stands apart from the blue collect
                // button in the same spot.
                boolean hover = mouseX >= buttonX && mouseX < buttonX + buttonW
                    && mouseY >= buttonY && mouseY < buttonY + buttonH;
                int bg = hover ? COLOR_SUCCESS : 0xFF2F7F2F;
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + buttonH, bg);
                graphics.fill(buttonX, buttonY, buttonX + buttonW, buttonY + 1, 0x30FFFFFF);
                if (hover) {
                    for (int g = 2; g > 0; g--) {
                        int alpha = 50 * g / 2;
                        int gc = alpha << 24 | 0x4AFF4A;
                        graphics.fill(buttonX - g, buttonY - g, buttonX + buttonW + g, buttonY - g + 1, gc);
                        graphics.fill(buttonX - g, buttonY + buttonH + g - 1, buttonX + buttonW + g, buttonY + buttonH + g, gc);
                        graphics.fill(buttonX - g, buttonY - g, buttonX - g + 1, buttonY + buttonH + g, gc);
                        graphics.fill(buttonX + buttonW + g - 1, buttonY - g, buttonX + buttonW + g, buttonY + buttonH + g, gc);
                    }
                }
                graphics.renderOutline(buttonX, buttonY, buttonW, buttonH, hover ? COLOR_SUCCESS : COLOR_BORDER);
                graphics.drawCenteredString(this.font, "Claim", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT);
            } else if (rewardClaimed) {
                // The claimed label is text only, with no hit box in handleTaskClick.
                graphics.drawCenteredString(this.font, "Claimed", buttonX + buttonW / 2, buttonY + 1, COLOR_TEXT_DIM);
            }

            // A divider is drawn under each row whose task is not the last in the whole list, so
            // the final task never gets one.
            if (i < tasks.size() - 1 && taskIndex < tasks.size() - 1) {
                int dividerY = rowY + rowHeight + rowPadding / 2;
                graphics.fill(panelX + 6, dividerY, panelX + panelW - 6, dividerY + 1, COLOR_BORDER);
            }
        }

        if (tasksMaxPages > 1) {
            // The page indicator sits 4 pixels below the panel's bottom edge.
            int footerY = panelY + panelH + 4;
            int centerX = panelX + panelW / 2;
            String pageText = "Page " + (tasksPage + 1) + " / " + tasksMaxPages;
            graphics.drawCenteredString(this.font, pageText, centerX, footerY, COLOR_TEXT_DIM);

            if (tasksPage > 0) {
                String arrow = "◀";
                int arrowX = centerX - 40;
                boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10
                    && mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }

            if (tasksPage < tasksMaxPages - 1) {
                String arrow = "▶";
                int arrowX = centerX + 40;
                boolean hoverArrow = mouseX >= arrowX - 10 && mouseX < arrowX + 10
                    && mouseY >= footerY - 2 && mouseY < footerY + 10;
                graphics.drawString(this.font, arrow, arrowX, footerY, hoverArrow ? COLOR_ACCENT : COLOR_TEXT_DIM);
            }
        }
    }

    /**
     * Recomputes the task panel geometry from renderTasksPanel, tests the page arrows first and
     * then each visible row's button, and sends a collect or claim packet; local state is left
     * unchanged until the server syncs it back.
     */
    private boolean handleTaskClick(double mouseX, double mouseY, int contentX, int contentY) {
        int screenW = guiWidth - 28;
        int panelX = contentX + 10;
        int panelY = contentY + HEADER_HEIGHT;
        int panelW = screenW - SIDEBAR_WIDTH - 20;
        int panelH = guiHeight - 28 - HEADER_HEIGHT - 30;

        int tasksPerPage = 4;
        int rowPadding = 4;
        int rowHeight = (panelH - 12 - rowPadding * (tasksPerPage - 1)) / tasksPerPage;
        int rowStride = rowHeight + rowPadding;
        List<TaskDefinition> tasks = ClientPacketHandler.getCachedTaskDefinitions();
        // Paging is recomputed here as well, so clicks stay correct even if the task list changed
        // after the last frame.
        tasksMaxPages = Math.max(1, (int) Math.ceil(tasks.size() / (double) tasksPerPage));
        tasksPage = Math.min(tasksPage, Math.max(0, tasksMaxPages - 1));

        // The arrows only exist with more than one page, matching when renderTasksPanel draws
        // them.
        if (tasksMaxPages > 1) {
            int footerY = panelY + panelH + 4;
            int centerX = panelX + panelW / 2;

            if (tasksPage > 0) {
                int leftX = centerX - 40;
                if (mouseX >= leftX - 10 && mouseX < leftX + 10
                    && mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    tasksPage--;
                    return true;
                }
            }

            if (tasksPage < tasksMaxPages - 1) {
                int rightX = centerX + 40;
                if (mouseX >= rightX - 10 && mouseX < rightX + 10
                    && mouseY >= footerY - 2 && mouseY < footerY + 10) {
                    tasksPage++;
                    return true;
                }
            }
        }

        // Row positions repeat the render pass, 6 pixels below the panel top with a 46-pixel
        // stride at the default size.
        int startIndex = tasksPage * tasksPerPage;
        for (int i = 0; i < tasksPerPage; i++) {
            int taskIndex = startIndex + i;
            if (taskIndex >= tasks.size()) {
                break;
            }

            TaskDefinition task = tasks.get(taskIndex);
            int rowY = panelY + 6 + i * rowStride;
            TaskProgressData progress = ClientPacketHandler.getCachedTaskProgress(task.getId());
            boolean completed = progress != null && progress.completed();
            boolean rewardClaimed = progress != null && progress.rewardClaimed();

            TaskTrigger trigger = task.getTrigger();
            int buttonW = 52;
            int buttonH = 10;
            int buttonX = panelX + panelW - buttonW - 6;
            int buttonY = rowY + 1;

            // The button states must match renderTasksPanel; a click on a row with no button, or
            // on the claimed label, falls through.
            if (trigger.getType() == TaskTriggerType.COLLECT_ITEM && !completed) {
                if (mouseX >= buttonX && mouseX < buttonX + buttonW
                    && mouseY >= buttonY && mouseY < buttonY + buttonH) {
                    // Only the task id is sent, and the server decides what collecting does.
                    ClientPacketHandler.sendToServer(new CollectTaskItemsPacket(task.getId()));
                    return true;
                }
            } else if (completed && !rewardClaimed) {
                if (mouseX >= buttonX && mouseX < buttonX + buttonW
                    && mouseY >= buttonY && mouseY < buttonY + buttonH) {
                    ClientPacketHandler.sendToServer(new ClaimTaskRewardPacket(task.getId()));
                    return true;
                }
            }
        }

        // Returning false lets mouseClicked go on to the sort buttons and grid footer checks.
        return false;
    }

    /**
     * Joins item rewards as "Nx Item name", CobbleDollars and readable command rewards with
     * commas, skipping items whose ids do not resolve; with nothing left the text is "No rewards".
     */
    private String buildRewardText(TaskReward reward) {
        List<String> parts = new ArrayList<>();

        for (TaskReward.ItemReward itemReward : reward.getItemRewards()) {
            Item item = resolveItem(itemReward.getItemId());
            // resolveItem returns AIR for unknown or malformed ids, and those rewards are left out
            // of the text.
            if (item == Items.AIR) {
                continue;
            }
            String name = new ItemStack(item).getHoverName().getString();
            parts.add(itemReward.getCount() + "x " + name);
        }

        // CobbleDollars and commands are added only when the reward reports having them.
        if (reward.hasCobbleDollars()) {
            parts.add(reward.getCobbleDollars() + " CobbleDollars");
        }

        if (reward.hasCommandRewards()) {
            for (String raw : reward.getCommandRewards()) {
                parts.add(buildCommandRewardText(raw));
            }
        }

        // Everything may have been skipped as unresolvable, so this also covers rewards whose
        // items all failed to resolve.
        if (parts.isEmpty()) {
            return "No rewards";
        }

        return String.join(", ", parts);
    }

    private String buildCommandRewardText(String rawCommand) {
        if (rawCommand == null || rawCommand.isBlank()) {
            return "Command Reward";
        }

        String command = rawCommand.trim();
        // The slash is stripped before the prefix check, so "/[server] say hi" also loses its
        // prefix.
        if (command.startsWith("/")) {
            command = command.substring(1).trim();
        }

        String lower = command.toLowerCase(Locale.ROOT);
        // The prefix is matched case-insensitively but removed by length from the original text,
        // keeping the rest of the command's case.
        if (lower.startsWith("[server]")) {
            command = command.substring("[server]".length()).trim();
        } else if (lower.startsWith("[player]")) {
            command = command.substring("[player]".length()).trim();
        }

        String[] split = command.split("\\s+");
        // Expects "give <target> <item> [count]", so the item id is the third token.
        if (split.length >= 3 && split[0].equalsIgnoreCase("give")) {
            Item item = resolveItem(split[2]);
            if (item != Items.AIR) {
                int count = 1;
                if (split.length >= 4) {
                    try {
                        // Counts below 1 become 1, and a count that does not parse leaves the
                        // default of 1.
                        count = Math.max(1, Integer.parseInt(split[3]));
                    } catch (NumberFormatException ignored) {
                    }
                }
                String itemName = new ItemStack(item).getHoverName().getString();
                return count + "x " + itemName + " (Cmd)";
            }
        }

        // Longer commands keep their first 39 characters plus "...", 42 characters in all.
        if (command.length() > 42) {
            command = command.substring(0, 39) + "...";
        }
        return "Cmd: " + command;
    }

    /**
     * Parses the id leniently and looks it up in the item registry, returning AIR when parsing
     * fails or no item is registered under it.
     */
    private Item resolveItem(String itemId) {
        ResourceLocation rl = ResourceLocation.tryParse(itemId);
        // ResourceLocation.tryParse returns null instead of throwing for malformed ids.
        if (rl == null) {
            return Items.AIR;
        }
        // Callers treat AIR as "not found", so an id that really names air is skipped the same
        // way.
        return BuiltInRegistries.ITEM.getOptional(rl).orElse(Items.AIR);
    }
    
    /**
     * Custom tooltip in the Snapdex style.
     */
    private void renderCustomTooltip(GuiGraphics graphics, List<String> lines, List<Integer> colors, int mouseX, int mouseY) {
        // Sizes a box to the widest line and the summed line heights, keeps it on screen, then
        // draws glow, shadow, a vertical gradient, borders and the text at z = 400 so it covers
        // models drawn at z 100 to 150.
        if (lines.isEmpty()) return;
        
        int padding = 7;
        int lineHeight = 10;
        
        // Calculate tooltip width
        int width = 0;
        // Width is the widest line plus 7 pixels of padding on each side.
        for (String line : lines) {
            int lineWidth = this.font.width(line);
            if (lineWidth > width) width = lineWidth;
        }
        width += padding * 2;
        
        // Calculate tooltip height (account for empty lines being smaller)
        int height = 5;
        // Height starts at 5, adds 13 for the title, 10 for each other line and 5 for each empty
        // line: a title, three lines, a separator and two lines give 5 + 13 + 30 + 5 + 20 = 73.
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            if (line.isEmpty()) {
                height += 5; // Empty line = small gap
            } else if (i == 0) {
                height += lineHeight + 3; // Title line needs extra space for separator
            } else {
                height += lineHeight;
            }
        }
        
        // The box normally starts 12 pixels right of the cursor and 12 pixels above it.
        int x = mouseX + 12;
        int y = mouseY - 12;
        
        // Keep on screen
        if (x + width > this.width) {
            // When the box would pass the right edge it flips to the cursor's left side.
            x = mouseX - width - 12;
        }
        // The box is pushed up to end 4 pixels above the bottom edge, then kept at least 4 pixels
        // below the top, which wins when the box is taller than the screen.
        if (y + height > this.height) {
            y = this.height - height - 4;
        }
        // This clamp runs last, so a box taller than the screen is cut off at the bottom rather
        // than the top.
        if (y < 4) y = 4;
        
        var pose = graphics.pose();
        pose.pushPose();
        // Raising z lifts the whole tooltip above anything drawn earlier in the frame, including
        // the 3D models.
        pose.translate(0, 0, 400);

        // === GLOW & BACKGROUND ===
        for (int g = 3; g >= 1; g--) {
            // Ring alphas are 55, 36 and 18 from outermost to innermost.
            int a = (55 * g) / 3;
            int gc = (a << 24) | 0x5AB9FF;
            graphics.fill(x - g, y - g, x + width + g, y - g + 1, gc);
            graphics.fill(x - g, y + height + g - 1, x + width + g, y + height + g, gc);
            graphics.fill(x - g, y - g + 1, x - g + 1, y + height + g - 1, gc);
            graphics.fill(x + width + g - 1, y - g + 1, x + width + g, y + height + g - 1, gc);
        }

        // Soft shadow for depth
        int shadowColor = 0xB0000000;
        graphics.fill(x - 1, y - 1, x + width + 1, y, shadowColor);
        graphics.fill(x - 1, y + height, x + width + 1, y + height + 1, shadowColor);
        graphics.fill(x - 1, y, x, y + height, shadowColor);
        graphics.fill(x + width, y, x + width + 1, y + height, shadowColor);

        // Deep background
        for (int gy = 0; gy < height; gy++) {
            // The background fades from dark navy at the top to a slightly lighter shade at the
            // bottom, at about 95 percent opacity.
            float t = (float) gy / height;
            int r = (int)(8 + 8 * t);
            int g = (int)(10 + 10 * t);
            int b = (int)(22 + 12 * t);
            graphics.fill(x, y + gy, x + width, y + gy + 1, 0xF2000000 | (r << 16) | (g << 8) | b);
        }

        // === BORDERS (Snapdex Blue palette) ===
        // Top – layered blue gradient
        for (int gx = 0; gx < width; gx++) {
            // Red moves from 90 to 60 and green from 185 to 130 across the width; the Math.max
            // guard keeps the divisor positive for a one-pixel width.
            float t = (float) gx / Math.max(1, width - 1);
            int r = (int)(90 - 30 * t);
            int g = (int)(185 - 55 * t);
            int b = 255;
            graphics.fill(x + gx, y, x + gx + 1, y + 1, 0xFF000000 | (r << 16) | (g << 8) | b);
        }

        // Bottom – subtle darker blue
        for (int gx = 0; gx < width; gx++) {
            float t = (float) gx / Math.max(1, width - 1);
            int r = (int)(90 - 30 * t);
            int g = (int)(185 - 55 * t);
            int b = 255;
            graphics.fill(x + gx, y + height - 1, x + gx + 1, y + height, 0xCC000000 | (r << 16) | (g << 8) | b);
        }

        // Left – accent blue
        graphics.fill(x, y + 1, x + 1, y + height - 1, COLOR_ACCENT);

        // Right – darker accent blue
        graphics.fill(x + width - 1, y + 1, x + width, y + height - 1, COLOR_ACCENT_DARK);

        // Inner 1px translucent border
        int innerBorder = 0x403A7FBF;
        graphics.fill(x + 1, y + 1, x + width - 1, y + 2, innerBorder);                          // Top
        graphics.fill(x + 1, y + height - 2, x + width - 1, y + height - 1, innerBorder);         // Bottom
        graphics.fill(x + 1, y + 2, x + 2, y + height - 2, innerBorder);                         // Left
        graphics.fill(x + width - 2, y + 2, x + width - 1, y + height - 2, innerBorder);          // Right

        // Top highlight line
        graphics.fill(x + 2, y + 1, x + width - 2, y + 2, 0x20FFFFFF);
        
        // === DRAW TEXT ===
        int textY = y + 3;
        for (int i = 0; i < lines.size(); i++) {
            String line = lines.get(i);
            // A colour list shorter than the line list leaves the extra lines white.
            int color = i < colors.size() ? colors.get(i) : COLOR_TEXT;
            
            // Empty lines are drawn as a wavy separator with a small cross in the middle instead
            // of text.
            if (line.isEmpty()) {
                // Draw separator line between sections
                int sepY = textY + 2;
                for (int gx = 0; gx < width - 8; gx++) {
                    int sepAlpha = (int)(50 + 30 * Math.sin(gx * 0.25));
                    int sepColor = 0x3A3A4E | (sepAlpha << 24);
                    graphics.fill(x + 4 + gx, sepY, x + 5 + gx, sepY + 1, sepColor);
                }
                // Center diamond accent
                int diamondX = x + width / 2;
                int diamondColor = 0x555AB9FF;
                graphics.fill(diamondX, sepY - 1, diamondX + 1, sepY + 2, diamondColor);
                graphics.fill(diamondX - 1, sepY, diamondX + 2, sepY + 1, diamondColor);
                // Advancing 5 pixels here matches the 5 pixels the height loop counted for each
                // empty line.
                textY += 5;
            } else if (i == 0) {
                // Title line with accent underline
                graphics.drawString(this.font, line, x + 6, textY, color, false);
                textY += lineHeight;
                // Add accent underline under title
                for (int gx = 0; gx < width - 4; gx++) {
                    float t = (float) gx / Math.max(1, width - 5);
                    int alpha = (int)(160 - 120 * t);
                    int alphaColor = 0x5AB9FF | (alpha << 24);
                    graphics.fill(x + 2 + gx, textY, x + 3 + gx, textY + 1, alphaColor);
                }
                textY += 3;
            } else {
                graphics.drawString(this.font, line, x + 6, textY, color, false);
                textY += lineHeight;
            }
        }
        
        // Pops the pose pushed before drawing, restoring z for anything rendered after the
        // tooltip.
        pose.popPose();
    }
}
