/*
 * Holds the client's single instance, which builds every manager and owns the event bus. Startup
 * takes two calls in order. init(platform) creates the directory and managers, and start() applies
 * defaults, loads config, registers listeners, connects the socket and marks the client
 * initialized. Until start finishes, post() drops events and ChatListener passes messages through
 * untouched. shutdown only acts after a completed start. Each tick, onTick turns the mod-menu,
 * emote-wheel and console key presses into screens.
 */
package com.welsaro.g;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class Client {

   public static final String NAME = "Welsaro";
   public static final String VERSION = Constants.VERSION;
   public static final Logger LOGGER = LogManager.getLogger(NAME);
   /**
    * Created eagerly when the class loads; the private constructor prevents any other instance.
    */
   public static final Client INSTANCE = new Client();
   private boolean initialized;
   private Platform platform;
   private File directory;
   private EventBus eventBus;
   private KeyBindings keys;
   private ModuleManager moduleManager;
   private CosmeticManager cosmeticManager;
   private EmoteManager emoteManager;
   private NotificationManager notificationManager;
   private SocketManager socketManager;
   private ConfigManager configManager;
   private SocialManager socialManager;
   private AccountManager accountManager;
   private SkinManager skinManager;
   private DiscordRichPresence discordPresence;
   private SpotifyClient spotifyManager;
   private ProfileManager profileManager;
   private WorldShare worldShare;
   private Party partyManager;
   private VoiceManager voiceManager;
   private final Console consoleManager = new Console();
   private IntegrityMonitor integrityMonitor;
   /**
    * created marks a finished init and initialized marks a finished start, so start can only run
    * after init, and each runs at most once.
    */
   private boolean created;

   private Client() {}

   public void init(Platform platform) {
      // Any later init call is ignored, even one with a different platform.
      if (!this.created) {
         this.created = true;
         long start = System.currentTimeMillis();
         this.platform = platform;
         LOGGER.info("Starting {} Client v{} for Minecraft {}", NAME, VERSION, platform.minecraftVersion());
         this.directory = new File(platform.gameDirectory(), "welsaro");
         // A directory that cannot be created is only logged; construction continues with the same
         // path.
         if (!this.directory.exists() && !this.directory.mkdirs()) {
            LOGGER.warn("Could not create Welsaro directory at {}", this.directory.getAbsolutePath());
         }

         this.eventBus = new EventBus();
         this.notificationManager = new NotificationManager();
         this.keys = new KeyBindings(platform);
         this.spotifyManager = new SpotifyClient(this.directory);
         this.moduleManager = new ModuleManager();
         this.moduleManager.init();
         this.cosmeticManager = new CosmeticManager();
         this.emoteManager = new EmoteManager();
         // The emote manager is handed the cosmetic manager's disabled set and emote list, so this
         // must come after CosmeticManager is built.
         this.emoteManager.setDisabled(this.cosmeticManager.getDisabled());
         this.emoteManager.setEmotes(this.cosmeticManager.getEmotes());
         this.socialManager = new SocialManager();
         this.accountManager = new AccountManager(this.directory);
         this.skinManager = new SkinManager(this.directory);
         this.discordPresence = new DiscordRichPresence();
         this.worldShare = new WorldShare();
         this.partyManager = new Party();
         this.voiceManager = new VoiceManager();
         this.integrityMonitor = new IntegrityMonitor();
         this.socketManager = new SocketManager();
         // Configuration lives in config.json inside the client directory.
         this.configManager = new ConfigManager(new File(this.directory, "config.json"));
         this.profileManager = new ProfileManager(this.directory);
         LOGGER.info("{} Client created in {}ms", NAME, System.currentTimeMillis() - start);
      }
   }

   public void start() {
      // Does nothing if init never ran or start already completed.
      if (!this.initialized && this.created) {
         long start = System.currentTimeMillis();
         // Defaults are applied before the saved config is loaded, so saved values override them.
         this.moduleManager.applyDefaults();
         this.configManager.load();
         // The client registers itself so that onTick receives tick events.
         this.eventBus.register(this);
         this.eventBus.register(ClickCounter.INSTANCE);
         this.eventBus.register(this.moduleManager);
         this.eventBus.register(this.cosmeticManager);
         this.eventBus.register(this.emoteManager);
         this.eventBus.register(this.socialManager);
         this.eventBus.register(this.worldShare);
         this.eventBus.register(this.voiceManager);
         this.socketManager.connect(Constants.SERVER_URL);
         this.discordPresence.start();
         // A daemon thread, so the config refresh never keeps the JVM alive at exit.
         Thread configRefresh = new Thread(RemoteConfig::refresh, "Welsaro Config");
         configRefresh.setDaemon(true);
         configRefresh.start();
         // Set only after every listener is registered and the connection has started, so post()
         // delivers nothing to a half-built client.
         this.initialized = true;
         LOGGER.info("{} Client started in {}ms", NAME, System.currentTimeMillis() - start);
      }
   }

   public void shutdown() {
      // Modules get onShutdown before the config is saved, and the socket is closed last.
      if (this.initialized) {
         LOGGER.info("Shutting down {} Client", NAME);
         this.moduleManager.onShutdown();
         this.configManager.save();
         this.socketManager.disconnect();
      }
   }

   public String getWindowTitle() {
      return "Welsaro Client " + VERSION + (this.platform == null ? "" : " (" + this.platform.minecraftVersion() + ")");
   }

   public static String brand() {
      Platform platform = INSTANCE.platform;
      String mc = platform == null ? null : platform.minecraftVersion();
      // An empty or missing Minecraft version leaves off the trailing parenthesis.
      return "Welsaro Client (" + VERSION + ")" + (mc != null && !mc.isEmpty() ? " (" + mc + ")" : "");
   }

   @Subscribe
   public void onTick(EmptyEvent event) {
      // All three presses are consumed every tick, so a press made while a screen is open is
      // discarded instead of firing once the screen closes.
      boolean modMenu = this.keys.getModMenu().consumeClick();
      boolean emoteWheel = this.keys.getEmoteWheel().consumeClick();
      boolean consoleKey = this.keys.getConsole().consumeClick();
      if (!this.platform.isScreenOpen()) {
         // Only one screen opens per tick, in this priority: mod menu, then emote wheel (only in a
         // world), then console (only when allowed).
         if (modMenu) {
            Menu hud = this.moduleManager.get(Menu.class);
            // Without a Menu module, or when it does not ask for the HUD editor, the mods menu
            // opens.
            this.platform.openScreen(hud != null && hud.opensHudEditor() ? new HudEditor(true) : new ModsMenuScreen());
         } else if (emoteWheel && this.platform.inWorld()) {
            this.platform.openScreen(new EmoteWheel(this.keys.getEmoteWheel()));
         } else if (consoleKey && this.consoleManager.isAllowed()) {
            this.platform.openScreen(new ConsoleScreen());
         }

      }
   }

   /**
    * Before start completes, the event is returned without being dispatched, so callers read its
    * initial state, for example not cancelled.
    */
   public static <E extends Event> E post(E event) {
      if (INSTANCE.initialized) {
         INSTANCE.eventBus.post(event);
      }

      return event;
   }

   public static Platform platform() {
      return INSTANCE.platform;
   }

   /**
    * Needs init to have run; before that platform is null.
    */
   public static Renderer renderer() {
      return INSTANCE.platform.renderer();
   }

   public boolean isInitialized() {
      return this.initialized;
   }

   public File getDirectory() {
      return this.directory;
   }

   public EventBus getEventBus() {
      return this.eventBus;
   }

   public KeyBindings getKeys() {
      return this.keys;
   }

   public ModuleManager getModuleManager() {
      return this.moduleManager;
   }

   public CosmeticManager getCosmeticManager() {
      return this.cosmeticManager;
   }

   public Console getConsoleManager() {
      return this.consoleManager;
   }

   public EmoteManager getEmoteManager() {
      return this.emoteManager;
   }

   public NotificationManager getNotificationManager() {
      return this.notificationManager;
   }

   public SocketManager getSocketManager() {
      return this.socketManager;
   }

   public ConfigManager getConfigManager() {
      return this.configManager;
   }

   public SocialManager getSocialManager() {
      return this.socialManager;
   }

   public ProfileManager getProfileManager() {
      return this.profileManager;
   }

   public SpotifyClient getSpotifyManager() {
      return this.spotifyManager;
   }

   public DiscordRichPresence getDiscordPresence() {
      return this.discordPresence;
   }

   public WorldShare getWorldShare() {
      return this.worldShare;
   }

   public Party getPartyManager() {
      return this.partyManager;
   }

   public VoiceManager getVoiceManager() {
      return this.voiceManager;
   }

   public IntegrityMonitor getIntegrityMonitor() {
      return this.integrityMonitor;
   }

   public SkinManager getSkinManager() {
      return this.skinManager;
   }

   public AccountManager getAccountManager() {
      return this.accountManager;
   }
}
