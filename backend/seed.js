// Loads the sample lessons (class "Test") into the local Parse Server and writes the placeholder files that
// the lessons point at into the file server's folder: images of one solid colour, blank audio.
// Usage: node seed.js <files folder>   (PARSE_URL, PARSE_APP_ID, PARSE_MASTER_KEY, FILES_URL from the environment)
const fs = require('fs');
const path = require('path');
const zlib = require('zlib');

const filesDir = process.argv[2];
const { PARSE_URL, PARSE_APP_ID, PARSE_MASTER_KEY, FILES_URL } = process.env;
const topics = ['Coffee culture', 'City cycling', 'Robots at work', 'Learning to swim', 'Space tourism',
  'Street food', 'Sleep and memory', 'Online shopping', 'Climate and farming', 'Music therapy',
  'Working from home', 'Ancient Rome', 'Video games', 'Saving money', 'Urban gardens', 'Wild animals',
  'Fast fashion', 'Healthy breakfasts', 'Public transport', 'Learning languages', 'Friendship',
  'The first computers', 'Mountain rescue', 'Chocolate', 'Holidays at home', 'Old maps', 'Unpublished draft'];
const vocabulary = 'brave~showing no fear of dangerous things|journey~the act of travelling from one place to another|' +
  'ambition~a strong wish to achieve something';
const colours = ['3f51b5', '009688', 'ff9800', '9c27b0', '795548', '607d8b'];

function pngChunk(type, data) {
  const head = Buffer.alloc(4);
  head.writeUInt32BE(data.length);
  const body = Buffer.concat([Buffer.from(type), data]);
  const crc = Buffer.alloc(4);
  crc.writeUInt32BE(zlib.crc32(body));
  return Buffer.concat([head, body, crc]);
}

// A PNG of one colour, the size of the lesson screen's picture (320 x 200 dp at mdpi).
function solidPng(hex) {
  const width = 320, height = 200;
  const header = Buffer.alloc(13);
  header.writeUInt32BE(width, 0);
  header.writeUInt32BE(height, 4);
  header[8] = 8; // 8 bits a channel
  header[9] = 2; // RGB
  const row = Buffer.concat([Buffer.alloc(1), Buffer.from(hex.repeat(width), 'hex')]);
  return Buffer.concat([Buffer.from('89504e470d0a1a0a', 'hex'), pngChunk('IHDR', header),
    pngChunk('IDAT', zlib.deflateSync(Buffer.concat(Array(height).fill(row)))), pngChunk('IEND', Buffer.alloc(0))]);
}

function lesson(i) {
  const section = (i % 13) + 1;
  const topic = topics[i];
  const name = 'lesson' + String(i + 1).padStart(2, '0');
  const l = {
    title: topic,
    des: `A lesson about ${topic.toLowerCase()}.`,
    section: String(section),
    post: i < 26 ? '1' : '0',
    postedDate: { __type: 'Date', iso: new Date(Date.UTC(2026, 10, 30 - i)).toISOString() },
    image: `${FILES_URL}/image/${name}.png`,
    audio: `${FILES_URL}/audio/${name}.mp3`,
    summary: `<p>Hello. This week we talk about ${topic.toLowerCase()}. Listen and learn some useful words.</p>`,
    transcript: `<p>Neil: Hello and welcome.</p><p>Sam: Today we talk about ${topic.toLowerCase()}.</p>` +
      '<p>Neil: It takes a brave person to start a journey with such ambition.</p><p>Sam: Goodbye!</p>',
    vocabulary,
    exercise: '1. Who is brave? 2. Where does the journey end? 3. What is an ambition? 4. Who speaks first? 5. Who says goodbye?',
    answers: 'brave - EX: She was brave to ask.|journey - EX: The journey took a day.|' +
      'ambition - EX: His ambition is to fly.|hello - EX: Neil says hello.|goodbye - EX: Sam says goodbye.',
    urls: 'brave|journey|ambition|hello|goodbye',
    listTranscript: 'Hello and welcome.|Today we talk about this.|It takes a brave person.|Goodbye!',
    listSeekTo: '0|5|10|15',
  };
  if (section === 4) l.video = 'https://www.youtube.com/watch?v=abcdefghijk';
  if ([8, 9, 12].includes(section)) l.listWords = vocabulary;
  if (i === 19) delete l.vocabulary; // a Lingohack lesson with no vocabulary page
  if (i === 12) delete l.listTranscript; // a lesson with no transcript lines
  fs.writeFileSync(path.join(filesDir, 'image', name + '.png'), solidPng(colours[i % colours.length]));
  fs.writeFileSync(path.join(filesDir, 'audio', name + '.mp3'), Buffer.alloc(8192));
  return l;
}

async function main() {
  fs.mkdirSync(path.join(filesDir, 'image'), { recursive: true });
  fs.mkdirSync(path.join(filesDir, 'audio'), { recursive: true });
  const requests = topics.map((t, i) => ({ method: 'POST', path: '/parse/bbcenglish/classes/Test', body: lesson(i) }));
  const res = await fetch(PARSE_URL + '/batch', {
    method: 'POST',
    headers: { 'X-Parse-Application-Id': PARSE_APP_ID, 'X-Parse-Master-Key': PARSE_MASTER_KEY, 'Content-Type': 'application/json' },
    body: JSON.stringify({ requests }),
  });
  const body = await res.json();
  const failed = body.filter ? body.filter(r => r.error) : [body];
  if (!res.ok || failed.length) throw new Error('seeding failed: ' + JSON.stringify(failed));
  console.log(`seeded ${requests.length} lessons`);
}

main().catch(e => { console.error(e.message); process.exit(1); });
