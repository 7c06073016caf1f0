/**
 * Holds the game's fixed English display strings as static arrays, each reached by its index, so
 * inserting or reordering entries shifts every later index.
 */
public final class Texts {
  /**
   * Seven entries, indices 0 to 6.
   */
  static final String[] statNames = new String[] { "SPEED","PASSABILITY","AI","STRIKE POWER","RATE OF FIRE","ARMOUR","RESOURCES" };
  static final String[] statusLabels = new String[] { "UNITS","BASE","\u041c\u0415\u0422ALL FACT.","POWER PLANT","CHEMICAL FACT.","ROBOT","TIME","OPERATIONS" };
  /**
   * menuItems and gameMenuItems hold seven entries each, and battleNames holds three.
   */
  static final String[] menuItems = new String[] { "New game","Instruction","Continue game","Legend","Options","About","Exit" };
  static final String[] battleNames = new String[] { "Ravine","Break-through","Enemy in rear" };
  static final String[] gameMenuItems = new String[] { "Continue","Save","Load","Mission","Options","Replay","Exit to menu" };
  /**
   * Eight entries; the loading text at index 6 begins with a space, unlike the saving text before
   * it.
   */
  static final String[] messages = new String[] { "","No records","Not enough memory","Mission is complete!","Mission is failed!","Saving..."," Loading...","Demo version" };
  static final String[] optionLabels = new String[] { "Menu movement","Volume","Game speed","Level","Return" };
  /**
   * Thirty-two names, indices 0 to 31.
   */
  static final String[] robotNames = new String[] { "Dragon","Lakosta","Tiran","Gorbis","Shaman","Avuza","Kasuk","Sharoid","Liters","Kidal","Rotor","Dinamo","Kilo","Novik","Zapal","Granad","Stupor","Rakuza","Noise","Gospodin","Absolut","Razum","Ultra","Krater","Spigel","Rurick","Giron","Corul","Mizon","Dino","Bishep","Jocker" };
  /**
   * Rows of three, four and three names, so the valid second index depends on the first:
   * componentNames[1][3] exists but componentNames[0][3] does not.
   */
  static final String[][] componentNames = new String[][] { { "\u0422\u0422-logic","\u041aMOP-logic","BIO-logic" },{ "Machine gun","Laser","Rockets","Gun" },{ "Wheels","Tracks","Antigrav" } };
  /**
   * The last label ends with a colon and a space, so text appended after it stays separated.
   */
  static final String[] taskLabels = new String[] { "Task","Capture","Destroy","Move","Defend","Direction: " };
  /**
   * captureTasks holds five entries, destroyTasks six and moveTasks three.
   */
  static final String[] captureTasks = new String[] { "Capture all build.","Capture metall fact.","Capture power plants","Capture chemical fact.","Capture bases" };
  static final String[] destroyTasks = new String[] { "Destroy enemy's rob.","Destroy enemy's fact.","Destroy enemy's bases","Destroy neutral fact.","Destroy neutral bases","Destroy all build." };
  static final String[] moveTasks = new String[] { "Defend territory","Move West","Move east" };
  /**
   * Thirteen entries, indices 0 to 12.
   */
  static final String[] factoryNames = new String[] { "","Metal factory","Chemical factory","Power plant","Alpha","Sigma","Cone","Centur","Omega","Shtasi","Gynes","Sitron","Beta" };
  static final String[] difficultyNames = new String[] { "easy","medium","hard" };
  /**
   * One message split into three strings.
   */
  static final String[] limitMessage = new String[] { "The limit","of robots","is achieved!" };
  static final String[] unitCommands = new String[] { "build","exit","release","combat" };



}
