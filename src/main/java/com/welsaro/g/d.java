package com.welsaro.g;

import java.io.File;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class d {

   public static final String NAME = "Welsaro";
   public static final String VERSION = a.VERSION;
   public static final Logger LOGGER = LogManager.getLogger("Welsaro");
   public static final d INSTANCE = new d();
   private boolean initialized;
   private fb platform;
   private File directory;
   private an eventBus;
   private ax keys;
   private be moduleManager;
   private p cosmeticManager;
   private ai emoteManager;
   private gp notificationManager;
   private dt socketManager;
   private h configManager;
   private fs socialManager;
   private f accountManager;
   private fo skinManager;
   private ae discordPresence;
   private fv spotifyManager;
   private i profileManager;
   private ip worldShare;
   private ex partyManager;
   private in voiceManager;
   private final j consoleManager = new j();
   private az integrityMonitor;
   private boolean created;

   private d() {}

   public void init(fb platform) {
      if (!this.created) {
         this.created = true;
         long start = System.currentTimeMillis();
         this.platform = platform;
         LOGGER.info("Starting {} Client v{} for Minecraft {}", new Object[]{"Welsaro", VERSION, platform.minecraftVersion()});
         this.directory = new File(platform.gameDirectory(), "welsaro");
         if (!this.directory.exists() && !this.directory.mkdirs()) {
            LOGGER.warn("Could not create Welsaro directory at {}", new Object[]{this.directory.getAbsolutePath()});
         }

         this.eventBus = new an();
         this.notificationManager = new gp();
         this.keys = new ax(platform);
         this.spotifyManager = new fv(this.directory);
         this.moduleManager = new be();
         this.moduleManager.init();
         this.cosmeticManager = new p();
         this.emoteManager = new ai();
         this.emoteManager.setDisabled(this.cosmeticManager.getDisabled());
         this.emoteManager.setEmotes(this.cosmeticManager.getEmotes());
         this.socialManager = new fs();
         this.accountManager = new f(this.directory);
         this.skinManager = new fo(this.directory);
         this.discordPresence = new ae();
         this.worldShare = new ip();
         this.partyManager = new ex();
         this.voiceManager = new in();
         this.integrityMonitor = new az();
         this.socketManager = new dt();
         this.configManager = new h(new File(this.directory, "config.json"));
         this.profileManager = new i(this.directory);
         LOGGER.info("{} Client created in {}ms", new Object[]{"Welsaro", System.currentTimeMillis() - start});
      }
   }

   public void start() {
      if (!this.initialized && this.created) {
         long start = System.currentTimeMillis();
         this.moduleManager.applyDefaults();
         this.configManager.load();
         this.eventBus.register(this);
         this.eventBus.register(hn.INSTANCE);
         this.eventBus.register(this.moduleManager);
         this.eventBus.register(this.cosmeticManager);
         this.eventBus.register(this.emoteManager);
         this.eventBus.register(this.socialManager);
         this.eventBus.register(this.worldShare);
         this.eventBus.register(this.voiceManager);
         this.socketManager.connect(a.SERVER_URL);
         this.discordPresence.start();
         Thread configRefresh = new Thread(b::refresh, "Welsaro Config");
         configRefresh.setDaemon(true);
         configRefresh.start();
         this.initialized = true;
         LOGGER.info("{} Client started in {}ms", new Object[]{"Welsaro", System.currentTimeMillis() - start});
      }
   }

   public void shutdown() {
      if (this.initialized) {
         LOGGER.info("Shutting down {} Client", new Object[]{"Welsaro"});
         this.moduleManager.onShutdown();
         this.configManager.save();
         this.socketManager.disconnect();
      }
   }

   public String getWindowTitle() {
      return "Welsaro Client " + VERSION + (this.platform == null ? "" : " (" + this.platform.minecraftVersion() + ")");
   }

   public static String brand() {
      fb platform = INSTANCE.platform;
      String mc = platform == null ? null : platform.minecraftVersion();
      return "Welsaro Client (" + VERSION + ")" + (mc != null && !mc.isEmpty() ? " (" + mc + ")" : "");
   }

   @ao
   public void onTick(ar event) {
      boolean modMenu = this.keys.getModMenu().consumeClick();
      boolean emoteWheel = this.keys.getEmoteWheel().consumeClick();
      boolean consoleKey = this.keys.getConsole().consumeClick();
      if (!this.platform.isScreenOpen()) {
         if (modMenu) {
            ck hud = this.moduleManager.get(ck.class);
            this.platform.openScreen(hud != null && hud.opensHudEditor() ? new hc(true) : new hd());
         } else if (emoteWheel && this.platform.inWorld()) {
            this.platform.openScreen(new hb(this.keys.getEmoteWheel()));
         } else if (consoleKey && this.consoleManager.isAllowed()) {
            this.platform.openScreen(new l());
         }

      }
   }

   public static <E extends am> E post(E event) {
      if (INSTANCE.initialized) {
         INSTANCE.eventBus.post(event);
      }

      return event;
   }

   public static fb platform() {
      return INSTANCE.platform;
   }

   public static fd renderer() {
      return INSTANCE.platform.renderer();
   }

   public boolean isInitialized() {
      return this.initialized;
   }

   public File getDirectory() {
      return this.directory;
   }

   public an getEventBus() {
      return this.eventBus;
   }

   public ax getKeys() {
      return this.keys;
   }

   public be getModuleManager() {
      return this.moduleManager;
   }

   public p getCosmeticManager() {
      return this.cosmeticManager;
   }

   public j getConsoleManager() {
      return this.consoleManager;
   }

   public ai getEmoteManager() {
      return this.emoteManager;
   }

   public gp getNotificationManager() {
      return this.notificationManager;
   }

   public dt getSocketManager() {
      return this.socketManager;
   }

   public h getConfigManager() {
      return this.configManager;
   }

   public fs getSocialManager() {
      return this.socialManager;
   }

   public i getProfileManager() {
      return this.profileManager;
   }

   public fv getSpotifyManager() {
      return this.spotifyManager;
   }

   public ae getDiscordPresence() {
      return this.discordPresence;
   }

   public ip getWorldShare() {
      return this.worldShare;
   }

   public ex getPartyManager() {
      return this.partyManager;
   }

   public in getVoiceManager() {
      return this.voiceManager;
   }

   public az getIntegrityMonitor() {
      return this.integrityMonitor;
   }

   public fo getSkinManager() {
      return this.skinManager;
   }

   public f getAccountManager() {
      return this.accountManager;
   }
}
